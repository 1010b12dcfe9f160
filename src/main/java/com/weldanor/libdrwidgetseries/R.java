package com.weldanor.libdrwidgetseries;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ic_aktualizuj = 2131230861;
        public static final int objasnienia = 2131230926;
        public static final int pobierz_opisy = 2131230929;

        public static final int polecane = 2131230930;
        public static final int r_drwidget_icd10_icon = 2131230940;
        public static final int r_icd9_icon = 2131230943;
        public static final int r_interakcje_icon = 2131230944;
        public static final int r_lep_icon = 2131230945;
        public static final int r_nis_icon = 2131230946;
        public static final int r_pes_icon = 2131230948;
        public static final int rr = 2131230957;
        public static final int tlo_ustawien = 2131230976;

        private drawable() {}
    }

    public static final class id {
        public static final int appNameAndVersion = 2131361873;

        public static final int bAbout = 2131361877;
        public static final int bDescr = 2131361879;
        public static final int bDoUpdate = 2131361880;
        public static final int bExplains = 2131361881;
        public static final int bHelp = 2131361882;
        public static final int bInfo = 2131361883;
        public static final int bLicense = 2131361884;
        public static final int bRate = 2131361885;
        public static final int bRecommended = 2131361886;

        public static final int dbText = 2131361950;
        public static final int dbTitle = 2131361951;
        public static final int extraText = 2131361988;
        public static final int ivIcon = 2131362036;
        public static final int refText = 2131362138;
        public static final int refTitle = 2131362139;
        public static final int tvCaption = 2131362266;
        public static final int tvNameApp = 2131362267;

        private id() {}
    }

    public static final class layout {
        public static final int f_about_drwidget_section_new = 2131558450;
        public static final int recommended_item = 2131558510;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131886162;

        private string() {}
    }
}
