package com.cydazo.leveldblib;

public final class R
{
    public static final class drawable
    {
        public static final int ic_launcher = 0x7f020041;
        public static final int mcpe_edit_icon = 0x7f020045;

    }

    public static final class string
    {
        public static final int app_name = 0x7f040000;

        public static final int selection_started_at = 0x7f040001;

        public static final int selection_ended_at = 0x7f040002;

        public static final int error_getting_position = 0x7f040003;

        public static final int could_not_locate_world_files = 0x7f040004;

        public static final int error_old_version = 0x7f040005;

    }

    public static final class style
    {

        public static final int AppBaseTheme = 0x7f050000;


        public static final int AppTheme = 0x7f050001;

    }
}
