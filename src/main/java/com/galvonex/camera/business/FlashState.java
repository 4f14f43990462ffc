package com.galvonex.camera.business;

/** Flash mode of the capture camera: auto, on for the shot, torch (kept on), off. */
public enum FlashState {
    auto,
    on,
    torch,
    off
}
