package com.ValteRix.bluetoothdevicemanager;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int activity_slide_from_left = 2130771980;
        public static int activity_slide_from_right = 2130771981;
        public static int activity_slide_to_left = 2130771982;
        public static int activity_slide_to_right = 2130771983;
        public static int bounceanimation = 2130771984;
        public static int fadeout = 2130772001;
        public static int top_to_center = 2130772016;
        public static int viewpushanimation = 2130772017;

        private anim() {
        }
    }

    public static final class attr {
        public static int gnt_template_type = 2130903566;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int cool_blue = 2131034178;
        public static int cool_green = 2131034179;
        public static int cool_pink = 2131034180;
        public static int gnt_ad_green = 2131034227;
        public static int gnt_black = 2131034228;
        public static int gnt_blue = 2131034229;
        public static int gnt_gray = 2131034230;
        public static int gnt_green = 2131034231;
        public static int gnt_outline = 2131034232;
        public static int gnt_red = 2131034233;
        public static int gnt_test_background_color = 2131034234;
        public static int gnt_test_background_color_2 = 2131034235;
        public static int gnt_white = 2131034236;
        public static int off_white = 2131034864;
        public static int purple_200 = 2131034873;
        public static int purple_500 = 2131034874;
        public static int purple_700 = 2131034875;
        public static int switch_dark = 2131034882;
        public static int switch_light = 2131034883;
        public static int teal_200 = 2131034890;
        public static int teal_700 = 2131034891;
        public static int text_color = 2131034892;
        public static int text_color_hint = 2131034893;
        public static int transparent = 2131034896;
        public static int white = 2131034897;
        public static int yellow = 2131034898;

        private color() {
        }
    }

    public static final class dimen {
        public static int _10sdp = 2131099648;
        public static int _14sdp = 2131099649;
        public static int _16sdp = 2131099650;
        public static int _20sdp = 2131099651;
        public static int _22sdp = 2131099652;
        public static int _25sdp = 2131099653;
        public static int _2sdp = 2131099654;
        public static int _30sdp = 2131099655;
        public static int _40sdp = 2131099656;
        public static int _45sdp = 2131099657;
        public static int _4sdp = 2131099658;
        public static int _5sdp = 2131099659;
        public static int _80sdp = 2131099660;
        public static int _8sdp = 2131099661;
        public static int gnt_ad_indicator_bar_height = 2131099813;
        public static int gnt_ad_indicator_bottom_margin = 2131099814;
        public static int gnt_ad_indicator_height = 2131099815;
        public static int gnt_ad_indicator_text_size = 2131099816;
        public static int gnt_ad_indicator_top_margin = 2131099817;
        public static int gnt_ad_indicator_width = 2131099818;
        public static int gnt_default_margin = 2131099819;
        public static int gnt_media_view_weight = 2131099820;
        public static int gnt_medium_cta_button_height = 2131099821;
        public static int gnt_medium_template_bottom_weight = 2131099822;
        public static int gnt_medium_template_top_weight = 2131099823;
        public static int gnt_no_margin = 2131099824;
        public static int gnt_no_size = 2131099825;
        public static int gnt_small_cta_button_height = 2131099826;
        public static int gnt_small_margin = 2131099827;
        public static int gnt_text_row_weight = 2131099828;
        public static int gnt_text_size_large = 2131099829;
        public static int gnt_text_size_small = 2131099830;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int a1 = 2131165225;
        public static int a2 = 2131165226;
        public static int a3 = 2131165227;
        public static int a4 = 2131165228;
        public static int adsfree = 2131165311;
        public static int adsfree2 = 2131165312;
        public static int background2 = 2131165315;
        public static int background3 = 2131165316;
        public static int background_oval = 2131165317;
        public static int background_rac_2 = 2131165318;
        public static int bluetoothtransfer = 2131165319;
        public static int bts = 2131165328;
        public static int buttonshape = 2131165329;
        public static int buttonshape1 = 2131165330;
        public static int c_dialog = 2131165331;
        public static int cornered = 2131165351;
        public static int flipflop = 2131165357;
        public static int gnt_outline_shape = 2131165358;
        public static int gnt_rounded_corners_shape = 2131165359;
        public static int ic_audio_device = 2131165363;
        public static int ic_baseline_bluetooth_connected_24 = 2131165364;
        public static int ic_baseline_check_24 = 2131165365;
        public static int ic_baseline_close_24 = 2131165366;
        public static int ic_baseline_contact_support_24 = 2131165367;
        public static int ic_baseline_desktop_windows_24 = 2131165368;
        public static int ic_baseline_device_unknown_24 = 2131165369;
        public static int ic_baseline_done_24 = 2131165370;
        public static int ic_baseline_favorite_24 = 2131165371;
        public static int ic_baseline_filter_list_24 = 2131165372;
        public static int ic_baseline_find_in_page_24 = 2131165373;
        public static int ic_baseline_games_24 = 2131165374;
        public static int ic_baseline_history_24 = 2131165375;
        public static int ic_baseline_info_24 = 2131165376;
        public static int ic_baseline_keyboard_arrow_right_24 = 2131165377;
        public static int ic_baseline_keyboard_arrow_right_24ffff = 2131165378;
        public static int ic_baseline_keyboard_backspace_24 = 2131165379;
        public static int ic_baseline_language_24 = 2131165380;
        public static int ic_baseline_local_phone_24 = 2131165381;
        public static int ic_baseline_lock_24 = 2131165382;
        public static int ic_baseline_mobile_friendly_24 = 2131165383;
        public static int ic_baseline_more_vert_24 = 2131165384;
        public static int ic_baseline_notifications_active_24 = 2131165385;
        public static int ic_baseline_print_24 = 2131165386;
        public static int ic_baseline_search_24 = 2131165387;
        public static int ic_baseline_settings_bluetooth_24 = 2131165388;
        public static int ic_baseline_settings_bluetooth_24ddd = 2131165389;
        public static int ic_baseline_star_24 = 2131165390;
        public static int ic_bluetooth_close = 2131165391;
        public static int ic_bluetooth_pic = 2131165392;
        public static int ic_bluetooth_scan = 2131165393;
        public static int ic_computer = 2131165402;
        public static int ic_distance = 2131165403;
        public static int ic_glasses = 2131165404;
        public static int ic_headphone_symbol = 2131165405;
        public static int ic_health_device = 2131165406;
        public static int ic_helmet = 2131165407;
        public static int ic_imaging_device = 2131165408;
        public static int ic_laptop = 2131165410;
        public static int ic_laptop_o = 2131165411;
        public static int ic_launcher_background = 2131165412;
        public static int ic_launcher_foreground = 2131165413;
        public static int ic_location = 2131165414;
        public static int ic_networking_device = 2131165422;
        public static int ic_outline_arrow_back_ios_new_24 = 2131165423;
        public static int ic_paired = 2131165424;
        public static int ic_pegger = 2131165425;
        public static int ic_peripheral_device = 2131165426;
        public static int ic_phone = 2131165427;
        public static int ic_pin = 2131165428;
        public static int ic_power_button = 2131165429;
        public static int ic_rapid_test = 2131165430;
        public static int ic_server = 2131165432;
        public static int ic_signal_level_4 = 2131165433;
        public static int ic_smart_watch = 2131165434;
        public static int ic_tenisstart = 2131165435;
        public static int ic_thermometer = 2131165436;
        public static int ic_toy_device = 2131165437;
        public static int ic_uncategorized_device = 2131165438;
        public static int ic_wearable = 2131165439;
        public static int ic_wearable_device = 2131165440;
        public static int ic_weight = 2131165441;
        public static int icon1 = 2131165442;
        public static int icon_2 = 2131165443;
        public static int icon_3 = 2131165444;
        public static int icon_4 = 2131165445;
        public static int icon_5 = 2131165446;
        public static int icon_6 = 2131165447;
        public static int icon_7 = 2131165448;
        public static int listbgshape1 = 2131165449;
        public static int listshape1 = 2131165450;
        public static int metaldetactor = 2131165472;
        public static int mictospeaker = 2131165473;
        public static int offline = 2131165524;
        public static int oval = 2131165527;
        public static int ovaloptiondesign = 2131165528;
        public static int ovalshape = 2131165529;
        public static int ovalshapedrawble = 2131165530;
        public static int pair_button_background = 2131165531;
        public static int panelmainshape = 2131165532;
        public static int round = 2131165533;
        public static int s2 = 2131165534;
        public static int s4 = 2131165535;
        public static int signal1 = 2131165536;
        public static int signal2 = 2131165537;
        public static int signal4 = 2131165538;
        public static int signal5 = 2131165539;
        public static int signaturepdf = 2131165540;
        public static int sp1 = 2131165541;
        public static int toolbarbackground = 2131165543;

        private drawable() {
        }
    }

    public static final class id {
        public static int Permissoninfo = 2131230727;
        public static int RSSIinfo = 2131230728;
        public static int ad_notification_view = 2131230792;
        public static int ad_view_container = 2131230793;
        public static int address_bt = 2131230795;
        public static int address_bt_p = 2131230796;
        public static int address_bt_pr = 2131230797;
        public static int ads_layout = 2131230800;
        public static int adsfree = 2131230801;
        public static int adslayout = 2131230802;
        public static int advancearrow = 2131230803;
        public static int advancescananim = 2131230804;
        public static int advancetxt = 2131230805;
        public static int amount1 = 2131230811;
        public static int amount2 = 2131230812;
        public static int amount3 = 2131230813;
        public static int animLayout = 2131230814;
        public static int app1 = 2131230819;
        public static int app2 = 2131230820;
        public static int app3 = 2131230821;
        public static int app4 = 2131230822;
        public static int app5 = 2131230823;
        public static int app6 = 2131230824;
        public static int app7 = 2131230825;
        public static int av_check = 2131230834;
        public static int back = 2131230835;
        public static int back_btn = 2131230836;
        public static int background = 2131230837;
        public static int bluetooth = 2131230844;
        public static int body = 2131230845;
        public static int bottomlayout = 2131230847;
        public static int bt_anim = 2131230857;
        public static int bt_anim_on = 2131230858;
        public static int bt_icon = 2131230859;
        public static int bt_img = 2131230860;
        public static int bt_img_pair = 2131230861;
        public static int c_check = 2131230863;
        public static int cancel = 2131230866;
        public static int classic_scan = 2131230881;
        public static int clean = 2131230882;
        public static int close = 2131230887;
        public static int contactSupport = 2131230893;
        public static int content = 2131230895;
        public static int converter = 2131230899;
        public static int cooler = 2131230900;
        public static int cta = 2131230905;
        public static int dInfo1 = 2131230910;
        public static int dInfo10 = 2131230911;
        public static int dInfo11 = 2131230912;
        public static int dInfo12 = 2131230913;
        public static int dInfo2 = 2131230914;
        public static int dInfo3 = 2131230915;
        public static int dInfo4 = 2131230916;
        public static int dInfo5 = 2131230917;
        public static int dInfo6 = 2131230918;
        public static int dInfo7 = 2131230919;
        public static int dInfo8 = 2131230920;
        public static int dInfo9 = 2131230921;
        public static int date_time = 2131230924;
        public static int detail1 = 2131230936;
        public static int detail2 = 2131230937;
        public static int detail3 = 2131230938;
        public static int detailsLayout = 2131230939;
        public static int deviceInfo = 2131230940;
        public static int deviceInfoLayout = 2131230941;
        public static int deviceMac = 2131230942;
        public static int deviceName = 2131230943;
        public static int deviceStrength = 2131230944;
        public static int deviceType = 2131230945;
        public static int device_info = 2131230946;
        public static int devicemeterValue = 2131230947;
        public static int distance_img = 2131230956;
        public static int done = 2131230957;
        public static int downloaded = 2131230958;
        public static int drawerLayout = 2131230967;
        public static int drawer_switch = 2131230968;
        public static int filter = 2131230990;
        public static int findDevice = 2131230991;
        public static int finddeviceanim = 2131230992;
        public static int finddevicearrow = 2131230993;
        public static int finddevices = 2131230994;
        public static int finddevicetxt = 2131230995;
        public static int foundbtn = 2131231005;
        public static int foundedanim = 2131231006;
        public static int h_check = 2131231018;
        public static int headline = 2131231021;
        public static int history = 2131231023;
        public static int history_activity = 2131231024;
        public static int icon = 2131231029;
        public static int icon1 = 2131231030;
        public static int icon2 = 2131231031;
        public static int icon3 = 2131231032;
        public static int icon4 = 2131231033;
        public static int icon5 = 2131231034;
        public static int icon6 = 2131231035;
        public static int icon7 = 2131231036;
        public static int icon8 = 2131231037;
        public static int iconLayout = 2131231038;
        public static int icon_1 = 2131231039;
        public static int icon_11 = 2131231040;
        public static int icon_21 = 2131231041;
        public static int icon_31 = 2131231042;
        public static int icon_3166 = 2131231043;
        public static int icon_3188 = 2131231044;
        public static int icon_321 = 2131231045;
        public static int iconsignal = 2131231048;
        public static int image1 = 2131231053;
        public static int image3 = 2131231054;
        public static int image4 = 2131231055;
        public static int image5 = 2131231056;
        public static int image_device = 2131231057;
        public static int image_device_p = 2131231058;
        public static int image_device_pr = 2131231059;
        public static int imagescalebleicon = 2131231060;
        public static int imagescaleblelayout = 2131231061;
        public static int imagescalebletxt = 2131231062;
        public static int imagesconvertericon = 2131231063;
        public static int imagesconverterlayout = 2131231064;
        public static int imagesconvertertxt = 2131231065;
        public static int imagesresizeableicon = 2131231066;
        public static int imagesresizeablelayout = 2131231067;
        public static int imagesresizeabletxt = 2131231068;
        public static int info = 2131231072;
        public static int info1 = 2131231073;
        public static int info2 = 2131231074;
        public static int infomsg = 2131231075;
        public static int infotxt1 = 2131231076;
        public static int knownList = 2131231083;
        public static int layout = 2131231085;
        public static int layout1 = 2131231086;
        public static int layoutadvancescan = 2131231087;
        public static int layoutoption = 2131231088;
        public static int location = 2131231098;
        public static int location_deisgn = 2131231099;
        public static int mainLayout = 2131231102;
        public static int mainLayoutk = 2131231103;
        public static int main_layout = 2131231104;
        public static int mainlayout = 2131231105;
        public static int mainoption = 2131231106;
        public static int media_view = 2131231132;
        public static int menuLayout = 2131231133;
        public static int middle = 2131231135;
        public static int moreApps = 2131231143;
        public static int my_view = 2131231169;
        public static int mycancle = 2131231170;
        public static int myrecycler = 2131231171;
        public static int n_check = 2131231172;
        public static int name_bt = 2131231173;
        public static int name_bt_p = 2131231174;
        public static int name_bt_pr = 2131231175;
        public static int native_ad_view = 2131231176;
        public static int native_template = 2131231177;
        public static int navigation_view = 2131231185;
        public static int nextButton = 2131231189;
        public static int nodevicetext = 2131231192;
        public static int notes = 2131231196;
        public static int nothnks = 2131231197;
        public static int notifications = 2131231201;
        public static int online = 2131231208;
        public static int oval_ly = 2131231211;
        public static int p_check = 2131231213;
        public static int package1 = 2131231214;
        public static int package2 = 2131231215;
        public static int package3 = 2131231216;
        public static int pair = 2131231218;
        public static int pairDevice = 2131231219;
        public static int pair_btn = 2131231220;
        public static int pair_btn_pr = 2131231221;
        public static int paird_rv = 2131231222;
        public static int paired = 2131231223;
        public static int pairedDeviceList = 2131231224;
        public static int paired_devices = 2131231225;
        public static int pairedunpairTxt = 2131231226;
        public static int pairtextbg = 2131231227;
        public static int parent_oval = 2131231233;
        public static int parentlayout = 2131231234;
        public static int per_check = 2131231239;
        public static int permission = 2131231241;
        public static int permissionInfo1 = 2131231242;
        public static int permissionLayout = 2131231243;
        public static int pre_rv = 2131231247;
        public static int primary = 2131231249;
        public static int progresslayout = 2131231252;
        public static int rac_ly = 2131231253;
        public static int rate = 2131231255;
        public static int rateus = 2131231256;
        public static int rating_bar = 2131231257;
        public static int rel_btn_connected = 2131231260;
        public static int rel_top_heading = 2131231261;
        public static int resizeable = 2131231262;
        public static int rock = 2131231270;
        public static int row_two = 2131231273;
        public static int rssiInfo1 = 2131231274;
        public static int rssiInfo10 = 2131231275;
        public static int rssiInfo2 = 2131231276;
        public static int rssiInfo3 = 2131231277;
        public static int rssiInfo4 = 2131231278;
        public static int rssiInfo5 = 2131231279;
        public static int rssiInfo6 = 2131231280;
        public static int rssiInfo7 = 2131231281;
        public static int rssiInfo8 = 2131231282;
        public static int rssiInfo9 = 2131231283;
        public static int rssiInfoLayout = 2131231284;
        public static int rssi_info = 2131231285;
        public static int scaller = 2131231290;
        public static int scan = 2131231291;
        public static int scan_rec_info = 2131231292;
        public static int scanninganim = 2131231293;
        public static int searchnormaldevices = 2131231324;
        public static int secondary = 2131231325;
        public static int setting = 2131231329;
        public static int signal_img = 2131231336;
        public static int subscribeButton = 2131231369;
        public static int switch_sco = 2131231371;
        public static int text1 = 2131231387;
        public static int text11 = 2131231388;
        public static int text12 = 2131231389;
        public static int text2 = 2131231390;
        public static int text21 = 2131231391;
        public static int text22 = 2131231392;
        public static int text31 = 2131231393;
        public static int text3166 = 2131231394;
        public static int text3188 = 2131231395;
        public static int text32 = 2131231396;
        public static int text322 = 2131231397;
        public static int text3266 = 2131231398;
        public static int text3288 = 2131231399;
        public static int text333 = 2131231400;
        public static int title = 2131231416;
        public static int toolbar = 2131231420;
        public static int toolsetting = 2131231421;
        public static int top_to_center = 2131231424;
        public static int topbar = 2131231425;
        public static int torch = 2131231426;
        public static int txt = 2131231436;
        public static int txt1 = 2131231437;
        public static int txt2 = 2131231438;
        public static int txt3 = 2131231439;
        public static int txt_pair_device = 2131231440;
        public static int u_check = 2131231441;
        public static int unknownList = 2131231444;
        public static int unspecifieddevicescan = 2131231446;
        public static int view = 2131231450;
        public static int view1 = 2131231451;
        public static int view2 = 2131231452;
        public static int view3 = 2131231453;
        public static int w_check = 2131231462;

        private id() {
        }
    }

    public static final class layout {
        public static int adapterpaired = 2131427356;
        public static int adapterprevious = 2131427357;
        public static int adapterscan = 2131427358;
        public static int advancescan = 2131427360;
        public static int advancescandetails = 2131427361;
        public static int dialogadsfree = 2131427380;
        public static int dialogpreviousscan = 2131427381;
        public static int dialogscan = 2131427382;
        public static int dialogscan2 = 2131427383;
        public static int dlg_exit1 = 2131427384;
        public static int filterdialog = 2131427385;
        public static int gnt_medium_template_view = 2131427386;
        public static int gnt_small_template_view = 2131427387;
        public static int infodialog = 2131427388;
        public static int layout_switch = 2131427389;
        public static int locationinfodialog = 2131427390;
        public static int lostdevice = 2131427391;
        public static int lostdeviceadapter = 2131427392;
        public static int lostscandetails = 2131427393;
        public static int main = 2131427399;
        public static int navigation_header = 2131427446;
        public static int normaladapter = 2131427447;
        public static int notificationlayout = 2131427454;
        public static int pairdialog = 2131427456;
        public static int paired = 2131427457;
        public static int permission = 2131427458;
        public static int previous = 2131427459;
        public static int scan = 2131427460;
        public static int splash = 2131427464;
        public static int subscribe = 2131427465;
        public static int usedialog = 2131427467;

        private layout() {
        }
    }

    public static final class menu {
        public static int navigation = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int a1 = 2131755008;
        public static int a2 = 2131755009;
        public static int a3 = 2131755010;
        public static int bluetooth = 2131755011;
        public static int btsearch = 2131755012;
        public static int cong = 2131755015;
        public static int convert = 2131755016;
        public static int loadingsearching = 2131755018;
        public static int my_bt_anim = 2131755019;
        public static int questionmark = 2131755020;
        public static int scandevice = 2131755021;

        private raw() {
        }
    }

    public static final class string {
        public static int adopen = 2131820571;
        public static int app_name = 2131820573;
        public static int banner = 2131820575;
        public static int drawer_close = 2131820612;
        public static int drawer_open = 2131820613;
        public static int header_device_info = 2131820622;
        public static int initiliaze = 2131820625;
        public static int intrestial = 2131820626;
        public static int nativeads = 2131820730;

        private string() {
        }
    }

    public static final class style {
        public static int PopupTheme = 2131886398;
        public static int SCBSwitch = 2131886416;
        public static int Theme_Bluetooth = 2131886618;

        private style() {
        }
    }

    public static final class styleable {
        public static int TemplateView_gnt_template_type = 0;

        public static int[] TemplateView = { 2130903566 };

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;
        public static int network_security_config = 2132017157;

        private xml() {
        }
    }
}
