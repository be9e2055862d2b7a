package com.selrania.doron.nirvana.huhx0015.hxaudio.model;

/**
 * One piece of music for the HXAudio player: the raw resource it is read from.
 */
public class HXMusicItem {

    private int musicResource;

    /**
     * 0 until load() sets it; play() compares items by this value alone.
     */
    public int getMusicResource() {
        return musicResource;
    }

    public void setMusicResource(int musicResource) {
        this.musicResource = musicResource;
    }
}
