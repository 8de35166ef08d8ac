package com.peldaro.android.library;

public final class R {

    public static final class array {
        public static final int image_extensions = 2131361792;
    }

    public static final class color {
        public static final int black = 2131165209;
        public static final int blue = 2131165214;
        public static final int darkgray = 2131165211;
        public static final int darkgreen = 2131165216;
        public static final int focus_orange = 2131165215;
        public static final int gray = 2131165210;
        public static final int lightgray = 2131165213;
        public static final int maroon = 2131165212;
        public static final int transparent = 2131165207;
        public static final int white = 2131165208;
    }

    public static final class dimen {
        public static final int ambilwarna_hsvHeight = 2131427328;
        public static final int ambilwarna_hsvWidth = 2131427329;
        public static final int ambilwarna_hueWidth = 2131427330;
        public static final int ambilwarna_spacer = 2131427331;
        public static final int seekbar_text_padding_top = 2131427333;
        public static final int seekbar_touch_plus_range = 2131427332;
    }

    public static final class drawable {
        public static final int ambilwarna_arrow_down = 2130837504;
        public static final int ambilwarna_arrow_right = 2130837505;
        public static final int ambilwarna_cursor = 2130837506;
        public static final int ambilwarna_hue = 2130837507;
        public static final int ambilwarna_target = 2130837508;
        public static final int blue = 2130837611;
        public static final int facebook = 2130837557;
        public static final int green = 2130837612;
        public static final int ic_launcher = 2130837558;
        public static final int ic_pulltorefresh_arrow = 2130837563;
        public static final int lightgray = 2130837614;
        public static final int red = 2130837610;
        public static final int search_button = 2130837572;
        public static final int seekbar_bg = 2130837573;
        public static final int seekbar_thumb = 2130837574;
        public static final int transparent_grey = 2130837615;
        public static final int twitter = 2130837607;
        public static final int web_image = 2130837608;
        public static final int white = 2130837609;
        public static final int yellow = 2130837613;
    }

    public static final class id {
        public static final int ambilwarna_cursor = 2131230743;
        public static final int ambilwarna_state = 2131230745;
        public static final int ambilwarna_target = 2131230744;
        public static final int ambilwarna_viewContainer = 2131230740;
        public static final int ambilwarna_viewHue = 2131230742;
        public static final int ambilwarna_viewSatBri = 2131230741;
        public static final int ambilwarna_warnaBaru = 2131230747;
        public static final int ambilwarna_warnaLama = 2131230746;
        public static final int btnSearch = 2131230784;
        public static final int dpDate = 2131230766;
        public static final int edtSearch = 2131230785;
        public static final int ivWebImageView = 2131230828;
        public static final int llDate = 2131230765;
        public static final int pbLoading = 2131230798;
        public static final int pull_to_refresh_header = 2131230779;
        public static final int pull_to_refresh_image = 2131230781;
        public static final int pull_to_refresh_progress = 2131230780;
        public static final int pull_to_refresh_text = 2131230782;
        public static final int pull_to_refresh_updated_at = 2131230783;
    }

    public static final class layout {
        public static final int ambilwarna_dialog = 2130903040;
        public static final int date_selector = 2130903043;
        public static final int main = 2130903045;
        public static final int pull_to_refresh_header = 2130903046;
        public static final int pull_to_search_header = 2130903047;
        public static final int web_imgview_layout = 2130903065;
    }

    public static final class string {
        public static final int app_name = 2131099681;
        public static final int close = 2131099691;
        public static final int dialog_cancel = 2131099685;
        public static final int dialog_no = 2131099683;
        public static final int dialog_ok = 2131099684;
        public static final int dialog_yes = 2131099682;
        public static final int gps_cancel = 2131099689;
        public static final int gps_ok = 2131099688;
        public static final int gps_on_description = 2131099687;
        public static final int gps_on_title = 2131099686;
        public static final int hello = 2131099680;
        public static final int msg_cannot_open_file = 2131099701;
        public static final int pull_to_refresh_pull_label = 2131099697;
        public static final int pull_to_refresh_refreshing_label = 2131099699;
        public static final int pull_to_refresh_release_label = 2131099698;
        public static final int pull_to_refresh_tap_label = 2131099700;
        public static final int select_date_dlg_title = 2131099702;
        public static final int sharedonfacebook = 2131099692;
        public static final int sharedontwitter = 2131099694;
        public static final int shareerrorfacebook = 2131099693;
        public static final int shareerrortwitter = 2131099695;
        public static final int twitter = 2131099696;
        public static final int waiting = 2131099690;
    }

    public static final class xml {
        public static final int mimetypes = 2130968576;
    }
}
