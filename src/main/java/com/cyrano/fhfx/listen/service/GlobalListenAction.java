/*
 * Static playback state shared between screens and MediaService. listenChapterInfos must be filled
 * before MediaService starts, because the service indexes into it by position.
 */
package com.cyrano.fhfx.listen.service;

import com.cyrano.fhfx.listen.info.ListenChapterInfo;
import com.cyrano.fhfx.listen.info.ListenItemInfo;

import java.util.List;

/**
 * 听书播放的全局状态
 */
public class GlobalListenAction {
    // 播放列表，MediaService 按 position 取章节
    public static List<ListenChapterInfo> listenChapterInfos;
    public static ListenItemInfo listenItemInfo;
    /**
     * True only from the prepared start until completion, error or release.
     */
    public static boolean isPlaying;
    // 播放条已显示
    public static boolean isStart;
    public static int itemId;
}
