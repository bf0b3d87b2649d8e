package com.elrerel.lock;

import com.elrerel.cleaner.booster.security.memory.free.R;

/**
 * The resources of the app-lock module, taken from the app's R.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class id {
        public static final int toolbar = R.id.toolbar;
        public static final int unlock_lock_view = R.id.unlock_lock_view;
        public static final int forget_pwd = R.id.forget_pwd;
        public static final int security_msg = R.id.security_msg;
        public static final int app_icon = R.id.app_icon;
        public static final int app_name = R.id.app_name;
        public static final int switch_compat = R.id.switch_compat;
        public static final int lock_settings = R.id.lock_settings;
        public static final int lock_tip = R.id.lock_tip;
        public static final int lock_pattern_group = R.id.lock_pattern_group;
        public static final int lock_app_group = R.id.lock_app_group;
        public static final int lock_count = R.id.lock_count;
        public static final int lock_app_list = R.id.lock_app_list;
        public static final int lock_change_pattern = R.id.lock_change_pattern;
        public static final int security_answer = R.id.security_answer;
        public static final int security_ok = R.id.security_ok;
    }

    public static final class layout {
        public static final int activity_lock_delete_self_gesture = R.layout.activity_lock_delete_self_gesture;
        public static final int lock_dialog_pwd_sercurity = R.layout.lock_dialog_pwd_sercurity;
        public static final int lock_main_list_item = R.layout.lock_main_list_item;
        public static final int activity_lock_master = R.layout.activity_lock_master;
        public static final int activity_lock_security = R.layout.activity_lock_security;
    }

    public static final class string {
        public static final int main_label = R.string.main_label;
        public static final int al_pwd_recovery_cancel = R.string.al_pwd_recovery_cancel;
        public static final int al_pwd_recovery_continue = R.string.al_pwd_recovery_continue;
        public static final int al_security_google_account_msg = R.string.al_security_google_account_msg;
        public static final int al_security_not_set = R.string.al_security_not_set;
        public static final int al_draw_pattern_again = R.string.al_draw_pattern_again;
        public static final int al_pattern_too_short = R.string.al_pattern_too_short;
        public static final int al_pattern_mismatch = R.string.al_pattern_mismatch;
        public static final int al_security_answer_wrong = R.string.al_security_answer_wrong;
    }

    public static final class drawable {
        public static final int al_gesture_pattern_self_normal = R.drawable.al_gesture_pattern_self_normal;
        public static final int al_gesture_pattern_inside_wrong = R.drawable.al_gesture_pattern_inside_wrong;
        public static final int al_gesture_pattern_self_selected = R.drawable.al_gesture_pattern_self_selected;
        public static final int al_gesture_pattern_selected_wrong = R.drawable.al_gesture_pattern_selected_wrong;
    }

    public static final class color {
        public static final int colorPrimary = R.color.colorPrimary;
        public static final int font_light_gray = R.color.font_light_gray;
    }

    public static final class menu {
        public static final int menu_forget_pwd = R.menu.menu_forget_pwd;
    }
}
