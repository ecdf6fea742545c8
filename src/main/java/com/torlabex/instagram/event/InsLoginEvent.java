package com.torlabex.instagram.event;

/** Posted on the EventBus after a photo-site login, so the open tabs reload. */
public class InsLoginEvent {
}
