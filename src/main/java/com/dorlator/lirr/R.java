package com.dorlator.lirr;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int AddFavoriteDeparture=0x7f070009;
        public static final int AddFavoriteTrip=0x7f070008;
        public static final int addFavorite=0x7f070007;
        public static final int button1=0x7f070000;
        public static final int favoritesButton=0x7f070002;
        public static final int pickTime=0x7f070004;
        public static final int prefsButton=0x7f070003;
        public static final int title=0x7f070006;
        public static final int viewDeparturesButton=0x7f070001;
        public static final int viewMapButton=0x7f070005;
    }
    public static final class layout {
        public static final int list_item=0x7f030000;
        public static final int main=0x7f030001;
        public static final int routelistdisplay=0x7f030002;
    }
    public static final class menu {
        public static final int favoritemenu=0x7f060000;
    }
    public static final class string {
        public static final int FavoritesString=0x7f050008;
        public static final int FindNextTrain=0x7f050005;
        public static final int PrefString=0x7f050004;
        public static final int TwelveHourDisplay=0x7f050003;
        public static final int ViewDeparturesString=0x7f050007;
        public static final int ViewMapString=0x7f050006;
        public static final int app_name=0x7f050001;
        public static final int closeError=0x7f050002;
        public static final int hello=0x7f050000;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
