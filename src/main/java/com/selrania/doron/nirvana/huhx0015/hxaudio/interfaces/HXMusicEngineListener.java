/*
 * Callbacks for playback events: buffering progress as a percent, completion, pause, prepared and
 * stop.
 */
package com.selrania.doron.nirvana.huhx0015.hxaudio.interfaces;

public interface HXMusicEngineListener {
    void onMusicEngineBufferingUpdate(int percent);
    void onMusicEngineCompletion();
    void onMusicEnginePause();
    void onMusicEnginePrepared();
    void onMusicEngineStop();
}
