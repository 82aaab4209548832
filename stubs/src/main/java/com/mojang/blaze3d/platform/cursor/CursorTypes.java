// Stand-in for Blaze3D's CursorTypes: the standard cursors.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType RESIZE_ALL = new CursorType("resize_all");

    private CursorTypes() {
    }
}
