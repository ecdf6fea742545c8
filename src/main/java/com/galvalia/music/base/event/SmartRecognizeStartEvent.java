package com.galvalia.music.base.event;

public class SmartRecognizeStartEvent {
}
