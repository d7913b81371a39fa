package com.example.grkide;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f0503a3;
        public static int purple_500 = 0x7f0503a4;
        public static int purple_700 = 0x7f0503a5;
        public static int teal_200 = 0x7f0503b2;
        public static int teal_700 = 0x7f0503b3;
        public static int white = 0x7f0503b6;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnLoad = 0x7f080069;
        public static int btnPause = 0x7f08006a;
        public static int btnRun = 0x7f08006b;
        public static int btnSave = 0x7f08006c;
        public static int btnSendInput = 0x7f08006d;
        public static int btnStep = 0x7f08006e;
        public static int btnStop = 0x7f08006f;
        public static int etInput = 0x7f0800c3;
        public static int etProgram = 0x7f0800c4;
        public static int scrollOutput = 0x7f080192;
        public static int spinnerProfile = 0x7f0801b3;
        public static int tabLayout = 0x7f0801ca;
        public static int tvActiveNote = 0x7f0801fd;
        public static int tvExec = 0x7f0801fe;
        public static int tvFileName = 0x7f0801ff;
        public static int tvOutput = 0x7f080200;
        public static int tvProfileSummary = 0x7f080201;
        public static int tvVars = 0x7f080202;
        public static int viewPager = 0x7f08020a;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int fragment_editor = 0x7f0b002d;
        public static int fragment_run = 0x7f0b002e;
        public static int fragment_settings = 0x7f0b002f;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_GRKIDE = 0x7f10026b;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

        private xml() {
        }
    }
}
