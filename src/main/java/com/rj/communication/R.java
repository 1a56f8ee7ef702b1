package com.rj.communication;

public final class R {
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f0a002e;
		public static final int activity_vertical_margin=0x7f0a002f;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f0200b8;
		public static final int kclient=0x7f0200d0;
		public static final int tclient=0x7f0201b1;
	}
	public static final class id {
		public static final int action_settings=0x7f0b0105;
		public static final int noticication_icon=0x7f0b00b2;
		public static final int notification_dec=0x7f0b00b3;
		public static final int notification_pb=0x7f0b00b6;
		public static final int notification_progress=0x7f0b00b4;
		public static final int notification_state=0x7f0b00b5;
		public static final int container=0x7f0b000e;
		public static final int notification_container=0x7f0b00b1;
	}
	public static final class layout {
		public static final int activity_communication_main=0x7f030000;
		public static final int notification_progressbar=0x7f03002f;
	}
	public static final class menu {
		public static final int main=0x7f0f0003;
	}
	public static final class string {
		public static final int action_settings=0x7f0700e5;
		public static final int app_name=0x7f070056;
		public static final int hello_world=0x7f0700dc;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0c000b;
		public static final int AppTheme=0x7f0c000c;
	}
}
