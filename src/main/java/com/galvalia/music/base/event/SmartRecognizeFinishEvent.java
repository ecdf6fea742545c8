package com.galvalia.music.base.event;

public class SmartRecognizeFinishEvent {
    public boolean isSuccess;

    public SmartRecognizeFinishEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
