package xtom.frame;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020177;
        public static final int refresh_arrow=0x7f0201b7;
        public static final int ss=0x7f0201c2;
    }
    public static final class id {
        public static final int action_settings=0x7f0c01bf;
        public static final int button=0x7f0c0094;
        public static final int button1=0x7f0c0136;
        public static final int button2=0x7f0c0137;
        public static final int content_frame=0x7f0c00b2;
        public static final int delete=0x7f0c0096;
        public static final int drawer_layout=0x7f0c0135;
        public static final int listview=0x7f0c006e;
        public static final int loadmore_progressbar=0x7f0c019a;
        public static final int loadmore_textview=0x7f0c019b;
        public static final int pause=0x7f0c0095;
        public static final int refresh_arrow=0x7f0c01a5;
        public static final int refresh_progressbar=0x7f0c01a6;
        public static final int refresh_textview=0x7f0c01a7;
        public static final int start=0x7f0c0139;
        public static final int startLoad=0x7f0c013b;
        public static final int stop=0x7f0c013a;
        public static final int stopLoad=0x7f0c013c;
        public static final int swipe_container=0x7f0c010e;
        public static final int textview=0x7f0c0093;
    }
    public static final class layout {
        public static final int activity_download=0x7f03002a;
        public static final int activity_main=0x7f030035;
        public static final int activity_refreshandmore=0x7f030041;
        public static final int activity_slidingpane=0x7f03004d;
        public static final int activity_voiceplayer=0x7f030050;
        public static final int fragment1=0x7f03005f;
        public static final int fragment2=0x7f030060;
        public static final int le=0x7f030098;
        public static final int loadmore=0x7f0300a4;
        public static final int loadmore_normal=0x7f0300a5;
        public static final int refresh=0x7f0300ae;
        public static final int refresh_normal=0x7f0300af;
    }
    public static final class menu {
        public static final int main=0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
