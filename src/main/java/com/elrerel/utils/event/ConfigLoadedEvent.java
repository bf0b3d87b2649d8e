package com.elrerel.utils.event;

// Posted on the event bus once a loaded config container is available.
public class ConfigLoadedEvent {
}
