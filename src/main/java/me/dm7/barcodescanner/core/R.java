package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        // Assigned in a static block so the values are not inlined as compile-time constants
        public static final int viewfinder_border;
        public static final int viewfinder_laser;
        public static final int viewfinder_mask;

        static {
            viewfinder_border = 0x7f0b005b;
            viewfinder_laser = 0x7f0b005c;
            viewfinder_mask = 0x7f0b005d;
        }
    }

    public static final class id {
        public static final int camera_preview = 0x7f0c00c7;
        public static final int view_finder_view = 0x7f0c00c8;
    }

    public static final class integer {
        // Assigned in a static block so the values are not inlined as compile-time constants
        public static final int viewfinder_border_width;
        public static final int viewfinder_border_length;

        static {
            viewfinder_border_length = 0x7f080000;
            viewfinder_border_width = 0x7f080001;
        }
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 0x7f04003c;
    }
}
