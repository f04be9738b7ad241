/*
 * Stand-in for small-video-record2's AutoVBRMode (com.mabeijianxi.smallvideorecord2.model): the
 * FFmpeg bit-rate mode of a compression. The stand-in compressor runs no FFmpeg.
 */
package com.mabeijianxi.smallvideorecord2.model;

public class AutoVBRMode {
}
