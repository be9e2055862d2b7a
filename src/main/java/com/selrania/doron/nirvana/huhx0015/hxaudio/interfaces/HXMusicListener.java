/*
 * The same five playback callbacks as HXMusicEngineListener, except that each one also receives
 * the HXMusicItem the event is about.
 */
package com.selrania.doron.nirvana.huhx0015.hxaudio.interfaces;

import com.selrania.doron.nirvana.huhx0015.hxaudio.model.HXMusicItem;

public interface HXMusicListener {
    void onMusicBufferingUpdate(HXMusicItem musicItem, int percent);
    void onMusicCompletion(HXMusicItem musicItem);
    void onMusicPause(HXMusicItem musicItem);
    void onMusicPrepared(HXMusicItem musicItem);
    void onMusicStop(HXMusicItem musicItem);
}
