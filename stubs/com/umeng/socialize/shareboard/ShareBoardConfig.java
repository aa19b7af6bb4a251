// Stand-in for Umeng share's ShareBoardConfig: the look of the share board, which Android's share sheet replaces.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int SHAREBOARD_POSITION_CENTER = 2;
    public static final int BG_SHAPE_CIRCULAR = 1;

    public ShareBoardConfig setShareboardPostion(int position) { return this; }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) { return this; }

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) { return this; }
}
