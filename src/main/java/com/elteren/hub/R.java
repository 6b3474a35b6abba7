package com.elteren.hub;

public final class R {
    private R() {}

    public static final class color {
        public static int bg=2131034145;
        public static int black=2131034146;
        public static int black_transparent=2131034147;
        public static int cardviewbg=2131034162;
        public static int green=2131034209;
        public static int grey=2131034210;
        public static int grey_dark=2131034211;
        public static int grey_light=2131034212;
        public static int ic_launcher_background=2131034215;
        public static int red=2131034880;
        public static int splash_color=2131034887;
        public static int statusbar_color=2131034888;
        public static int toolbar_color=2131034895;
        public static int white=2131034898;
        private color() {}
    }

    public static final class drawable {
        public static int add=2131165304;
        public static int circle_bg=2131165315;
        public static int close=2131165316;
        public static int cover=2131165317;
        public static int cover1=2131165318;
        public static int dot=2131165324;
        public static int home=2131165325;
        public static int ic_call=2131165327;
        public static int ic_launcher_background=2131165337;
        public static int ic_launcher_foreground=2131165338;
        public static int ic_location=2131165339;
        public static int ic_menu=2131165343;
        public static int ic_search=2131165348;
        public static int img=2131165350;
        public static int logoround=2131165352;
        public static int menu=2131165374;
        public static int privacy=2131165426;
        public static int profile=2131165427;
        public static int rate=2131165428;
        public static int rounded_corner=2131165429;
        public static int share=2131165430;
        public static int splash=2131165431;
        public static int splash1=2131165432;
        private drawable() {}
    }

    public static final class id {
        public static int actionButtons=2131230769;
        public static int btnBack=2131230822;
        public static int btnCall=2131230823;
        public static int btnLocation=2131230824;
        public static int btnUploadImage=2131230825;
        public static int categoriesRecyclerView=2131230831;
        public static int categoryCard=2131230832;
        public static int categoryImage=2131230833;
        public static int categoryImageView=2131230834;
        public static int categoryName=2131230835;
        public static int cover=2131230865;
        public static int drawer_layout=2131230899;
        public static int emptyText=2131230910;
        public static int etCategoryName=2131230916;
        public static int etLocation=2131230917;
        public static int etMaplink=2131230918;
        public static int etName=2131230919;
        public static int etPhone=2131230920;
        public static int fragment_container=2131230938;
        public static int home=2131230954;
        public static int home_content=2131230956;
        public static int imgProfile=2131230966;
        public static int main=2131230989;
        public static int menu_delete=2131231015;
        public static int menu_edit=2131231016;
        public static int nav_view=2131231051;
        public static int privacy=2131231106;
        public static int progressBar=2131231107;
        public static int rate=2131231111;
        public static int searchEditText=2131231132;
        public static int searchView=2131231133;
        public static int servicesRecyclerView=2131231147;
        public static int share=2131231148;
        public static int subcategoryImage=2131231184;
        public static int subcategoryName=2131231185;
        public static int submit=2131231187;
        public static int submitcategory=2131231189;
        public static int swipeRefreshLayout=2131231191;
        public static int toolbar=2131231227;
        public static int tvImageUploadHint=2131231242;
        public static int txtDescription=2131231243;
        public static int txtLocation=2131231244;
        public static int txtName=2131231245;
        public static int txtPhone=2131231246;
        private id() {}
    }

    public static final class layout {
        public static int activity_main=2131427356;
        public static int activity_splash=2131427357;
        public static int add_category=2131427358;
        public static int add_service=2131427359;
        public static int fragment_category=2131427376;
        public static int fragment_service=2131427377;
        public static int fragment_subcategory=2131427378;
        public static int header=2131427379;
        public static int view_category=2131427443;
        public static int view_service=2131427444;
        public static int view_subcategory=2131427445;
        private layout() {}
    }

    public static final class menu {
        public static int category_menu=2131558400;
        public static int main_menu=2131558401;
        public static int service_menu=2131558402;
        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher=2131623936;
        public static int ic_launcher_foreground=2131623937;
        public static int ic_launcher_round=2131623938;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name=2131755036;
        public static int base_url=2131755038;
        public static int cannot_make_call=2131755052;
        public static int cannot_open_map=2131755053;
        public static int hello_blank_fragment=2131755063;
        public static int invalid_category=2131755066;
        public static int invalid_parameters=2131755067;
        public static int invalid_phone_number=2131755068;
        public static int navigation_drawer_close=2131755170;
        public static int navigation_drawer_open=2131755171;
        public static int network_error=2131755172;
        public static int no_address_available=2131755173;
        public static int no_categories_found=2131755174;
        public static int no_description_available=2131755175;
        public static int no_dialer_app=2131755176;
        public static int no_map_app=2131755177;
        public static int no_phone_available=2131755178;
        public static int no_results_found=2131755179;
        public static int no_services_found=2131755180;
        public static int no_subcategories_found=2131755181;
        public static int services=2131755191;
        public static int subcategories=2131755195;
        public static int unknown_category=2131755196;
        public static int unknown_service=2131755197;
        public static int unknown_subcategory=2131755198;
        private string() {}
    }

    public static final class style {
        public static int Base_Theme_localhub=2131820664;
        public static int Theme_SplashScreen=2131821173;
        public static int Theme_SplashScreen_=2131821174;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules=2131951616;
        public static int data_extraction_rules=2131951617;
        public static int file_paths=2131951618;
        public static int network_security_config=2131951619;
        public static int readme=2131951620;
        private xml() {}
    }
}
