package com.weldanor.dr100Pacjent;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static final int icd10_array = 2130903047;
    }

    public static final class bool {
        private bool() {
        }

        public static final int has_db = 2131034115;
        public static final int portrait_only = 2131034117;
        public static final int quiet_update = 2131034118;
        public static final int refund_check = 2131034119;
    }

    public static final class color {
        private color() {
        }

        public static final int activity_indicator_color = 2131099688;
        public static final int background_for_indicator_color = 2131099698;
        public static final int bpBlue = 2131099714;
        public static final int bpLine_background = 2131099721;
        public static final int bpWhite = 2131099727;
        public static final int chosen_field_text = 2131099903;
        public static final int circle_background = 2131099742;
        public static final int dark_blue_color = 2131099744;
        public static final int dark_green_color = 2131099745;
        public static final int dark_orange_color = 2131099748;
        public static final int dark_pistachio_color = 2131099749;
        public static final int date_picker_text_normal = 2131099753;
        public static final int default_text_color = 2131099764;
        public static final int gray_for_separators = 2131099796;
        public static final int icon_color = 2131099801;
        public static final int light_pistachio_color = 2131099824;
        public static final int login_background = 2131099825;
        public static final int login_logo_background = 2131099826;
        public static final int login_top_color = 2131099827;
        public static final int menu_basic_cell_color = 2131099842;
        public static final int menu_bg = 2131099843;
        public static final int menu_butt_color = 2131099846;
        public static final int menu_logout_cell_color = 2131099847;
        public static final int menu_user_cell_color = 2131099849;
        public static final int numbers_text_color = 2131099856;
        public static final int patient_details_title_bg = 2131099858;
        public static final int register_background = 2131099877;
        public static final int register_background_stripes = 2131099878;
        public static final int register_button_color = 2131099879;
        public static final int splash_back = 2131099889;
        public static final int visit_det = 2131099899;
        public static final int visit_gray = 2131099900;
        public static final int visit_green = 2131099901;
        public static final int visit_selected = 2131099902;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165265;
        public static final int activity_vertical_margin = 2131165267;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int add_visit_button = 2131230800;
        public static final int add_visit_checkbox = 2131230801;
        public static final int add_visit_text_active = 2131230802;
        public static final int add_visit_text_disabled = 2131230803;
        public static final int add_visit_text_selected = 2131230804;
        public static final int adres_zameldowania = 2131230805;
        public static final int adres_zamieszkania = 2131230806;
        public static final int arrow_down_image = 2131230808;
        public static final int arrow_image = 2131230809;
        public static final int arrow_image_white = 2131230810;
        public static final int arrow_up_image = 2131230812;
        public static final int arrow_white_image = 2131230813;
        public static final int autors = 2131230814;
        public static final int blue_button = 2131230815;
        public static final int bottom_green_halfbutton = 2131230819;
        public static final int bottom_halfbutton = 2131230820;
        public static final int brak_wizyt = 2131230824;
        public static final int checkmark = 2131230835;
        public static final int close_button = 2131230836;
        public static final int dane_kontaktowe = 2131230841;
        public static final int dane_osobowe = 2131230842;
        public static final int dentysta = 2131230843;
        public static final int dentysta_big = 2131230844;
        public static final int dialog_background = 2131230845;
        public static final int doktorek = 2131230848;
        public static final int doktorek_maly = 2131230849;
        public static final int dr100_logo = 2131230852;
        public static final int dr_widget = 2131230853;
        public static final int gabinet_v = 2131230857;
        public static final int greenable_button = 2131230859;
        public static final int help = 2131230860;
        public static final int ic_arrow_image_white = 2131230863;
        public static final int ic_launcher = 2131230881;
        public static final int ic_launcher_splash = 2131230882;
        public static final int left_bottom_halfbutton = 2131230895;
        public static final int lekarz_v = 2131230896;
        public static final int weldanor_logo = 2131230897;
        public static final int licencja = 2131230898;
        public static final int log_in_background = 2131230904;
        public static final int log_off_ico = 2131230905;
        public static final int logged_ico = 2131230906;
        public static final int login_button = 2131230907;
        public static final int login_button_gradient = 2131230908;
        public static final int orange_button = 2131230927;
        public static final int plus_cien = 2131230928;
        public static final int progress_bar_color = 2131230933;
        public static final int progress_spinner_color = 2131230934;
        public static final int rate = 2131230949;
        public static final int register_button = 2131230954;
        public static final int register_button_gradient = 2131230955;
        public static final int right_bottom_halfbutton = 2131230956;
        public static final int rr = 2131230957;
        public static final int settings_ico = 2131230958;
        public static final int splash = 2131230967;
        public static final int square = 2131230968;
        public static final int toolbar_gradient = 2131230978;
        public static final int top_halfbutton = 2131230981;
        public static final int visit_ico = 2131230983;
        public static final int zabek = 2131230984;
    }

    public static final class font {
        private font() {
        }

        public static final int ubuntu_b = 2131296256;
        public static final int ubuntu_bi = 2131296257;
        public static final int ubuntu_font = 2131296258;
        public static final int ubuntu_r = 2131296259;
        public static final int ubuntu_ri = 2131296260;
    }

    public static final class id {
        private id() {
        }

        public static final int VisitAddress = 2131361798;
        public static final int VisitDateV = 2131361799;
        public static final int VisitDetailsButton = 2131361800;
        public static final int VisitDoctorSurnameAndName = 2131361801;
        public static final int VisitOffice = 2131361802;
        public static final int VisitStatus = 2131361803;
        public static final int VisitTime = 2131361804;
        public static final int addCancelVisitButton = 2131361860;
        public static final int addVisitButton = 2131361861;
        public static final int addVisitTitle = 2131361862;
        public static final int appInfo = 2131361872;
        public static final int arrowImage = 2131361875;
        public static final int bAbout = 2131361877;
        public static final int bDescr = 2131361879;
        public static final int bDoUpdate = 2131361880;
        public static final int bExplains = 2131361881;
        public static final int bHelp = 2131361882;
        public static final int bInfo = 2131361883;
        public static final int bLicense = 2131361884;
        public static final int bRate = 2131361885;
        public static final int bRecommended = 2131361886;
        public static final int bSettings = 2131361887;
        public static final int birthdateText = 2131361891;
        public static final int birthdateTitle = 2131361892;
        public static final int buttonLayoyut = 2131361895;
        public static final int cancelEditButton = 2131361900;
        public static final int cancelVisitButton = 2131361901;
        public static final int changeTerm = 2131361910;
        public static final int chooseDataLayout = 2131361913;
        public static final int city2Text = 2131361915;
        public static final int city2Title = 2131361916;
        public static final int cityText = 2131361917;
        public static final int cityTitle = 2131361918;
        public static final int code2Text = 2131361922;
        public static final int code2Title = 2131361923;
        public static final int codeText = 2131361924;
        public static final int codeTitle = 2131361925;
        public static final int companies_logos = 2131361927;
        public static final int contactData = 2131361928;
        public static final int contactDataLayout = 2131361929;
        public static final int contactEdit = 2131361930;
        public static final int content = 2131361931;
        public static final int content2 = 2131361932;
        public static final int content3 = 2131361933;
        public static final int content_2and3_container = 2131361935;
        public static final int dateField = 2131361939;
        public static final int departmentsField = 2131361957;
        public static final int departmentsLayout = 2131361958;
        public static final int doctorField = 2131361962;
        public static final int doctor_image = 2131361963;
        public static final int doktorek_pob = 2131361964;
        public static final int doktorek_pob_spinner = 2131361965;
        public static final int dr100_logo = 2131361968;
        public static final int drawer_layout = 2131361969;
        public static final int editEmailField = 2131361970;
        public static final int editPhoneField = 2131361971;
        public static final int emailText = 2131361973;
        public static final int emailTitle = 2131361974;
        public static final int forDentistTitle = 2131361994;
        public static final int freeTermsTitle = 2131361998;
        public static final int from = 2131362000;
        public static final int getting_patients_data = 2131362001;
        public static final int getting_patients_data_spinner = 2131362002;
        public static final int hourField = 2131362012;
        public static final int weldanor_logo = 2131362046;
        public static final int listSeparator = 2131362050;
        public static final int listViewVisits = 2131362051;
        public static final int loaded = 2131362055;
        public static final int logOff = 2131362058;
        public static final int log_off_separator = 2131362059;
        public static final int logged = 2131362060;
        public static final int loggedAt = 2131362061;
        public static final int loggedAtTime = 2131362062;
        public static final int loggedName = 2131362063;
        public static final int logged_separator = 2131362064;
        public static final int loginButtonM = 2131362065;
        public static final int loginField = 2131362066;
        public static final int loginTitle = 2131362067;
        public static final int moreTermsButton = 2131362081;
        public static final int nameText = 2131362084;
        public static final int nameTitle = 2131362085;
        public static final int navigation_drawer = 2131362086;
        public static final int noNoButton = 2131362088;
        public static final int noResultsLayout = 2131362089;
        public static final int noVisits = 2131362090;
        public static final int okConflictButton = 2131362103;
        public static final int okYesButton = 2131362104;
        public static final int passwordField = 2131362111;
        public static final int passwordTitle = 2131362112;
        public static final int pastButton = 2131362113;
        public static final int personalData = 2131362115;
        public static final int peselText = 2131362116;
        public static final int peselTitle = 2131362117;
        public static final int phoneText = 2131362118;
        public static final int phoneTitle = 2131362119;
        public static final int placeForAdvert = 2131362123;
        public static final int plannedButton = 2131362120;
        public static final int please_wait = 2131362121;
        public static final int please_wait_spinner = 2131362122;
        public static final int progress = 2131362127;
        public static final int progressLayout = 2131362129;
        public static final int progressSpinn = 2131362130;
        public static final int progress_max = 2131362133;
        public static final int progress_start = 2131362134;
        public static final int registerButton = 2131362140;
        public static final int registerLayout = 2131362141;
        public static final int registrationAddress = 2131362142;
        public static final int removeTerm = 2131362143;
        public static final int residenceAddress = 2131362147;
        public static final int resultsLayout = 2131362148;
        public static final int saveEditButton = 2131362154;
        public static final int searchAgainButton = 2131362162;
        public static final int searchTermsLayout = 2131362164;
        public static final int search_separator = 2131362173;
        public static final int settings_separator = 2131362184;
        public static final int simpleList = 2131362191;
        public static final int simpleName = 2131362192;
        public static final int simpleTitle = 2131362193;
        public static final int specialtyField = 2131362196;
        public static final int square = 2131362201;
        public static final int street2Text = 2131362207;
        public static final int street2Title = 2131362208;
        public static final int streetText = 2131362209;
        public static final int streetTitle = 2131362210;
        public static final int surnameText = 2131362213;
        public static final int surnameTitle = 2131362214;
        public static final int swipeContainer = 2131362215;
        public static final int table_of_contents = 2131362218;
        public static final int textView = 2131362236;
        public static final int titleLayout = 2131362251;
        public static final int topStrip = 2131362258;
        public static final int townField = 2131362259;
        public static final int userLayout = 2131362272;
        public static final int version_text = 2131362274;
        public static final int visitConflict = 2131362281;
        public static final int visitConflictTitle = 2131362282;
        public static final int visitDataField = 2131362283;
        public static final int visitDetailsRow = 2131362284;
        public static final int visitResults = 2131362285;
        public static final int visitStartField = 2131362286;
        public static final int visitTimeField = 2131362287;
        public static final int visitsMenu = 2131362288;
        public static final int widget_logo = 2131362291;
    }

    public static final class integer {
        private integer() {
        }

        public static final int max_column_count = 2131427336;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main_activity = 2131558429;
        public static final int add_visit = 2131558431;
        public static final int check_free_terms = 2131558439;
        public static final int f_about_drwidget_section = 2131558449;
        public static final int free_term_row = 2131558455;
        public static final int l_information_drwidget = 2131558467;
        public static final int l_licence_drwidget = 2131558468;
        public static final int login_fragment = 2131558470;
        public static final int menu_layout = 2131558471;
        public static final int ok_info = 2131558489;
        public static final int progress_bar_loader = 2131558506;
        public static final int simple_for_list = 2131558519;
        public static final int simple_list = 2131558520;
        public static final int spinner_loader = 2131558521;
        public static final int splash = 2131558522;
        public static final int user_data_fragment = 2131558535;
        public static final int visit_change_dialog = 2131558536;
        public static final int visit_conflict_info = 2131558537;
        public static final int visit_for_list = 2131558538;
        public static final int visits_list = 2131558539;
        public static final int yes_no_info = 2131558540;
    }

    public static final class menu {
        public static final int search_patients = 2131623938;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_background = 2131689473;
        public static final int ic_launcher_foreground = 2131689474;
        public static final int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class string {
        private string() {
        }

        public static final int AppForDentists = 2131886080;
        public static final int LogOffMenu = 2131886085;
        public static final int NameAndSurname = 2131886086;
        public static final int NoNeededAppDoYouWantDownload = 2131886087;
        public static final int about = 2131886117;
        public static final int accepted = 2131886125;
        public static final int addDataFailed = 2131886129;
        public static final int addPatient = 2131886131;
        public static final int addVisit = 2131886133;
        public static final int addVisitNote = 2131886134;
        public static final int add_new_code = 2131886135;
        public static final int add_photo = 2131886136;
        public static final int addressNotFound = 2131886139;
        public static final int addressNotFoundText = 2131886140;
        public static final int address_error = 2131886141;
        public static final int allDoctorsText = 2131886143;
        public static final int allSpecialtiesText = 2131886144;
        public static final int already_sent = 2131886145;
        public static final int analysisHint = 2131886147;
        public static final int anybody = 2131886149;
        public static final int app = 2131886150;
        public static final int app_firebase = 2131886157;
        public static final int app_name = 2131886162;
        public static final int app_version_info = 2131886164;
        public static final int approvedState = 2131886166;
        public static final int arrow = 2131886168;
        public static final int askShouldExit = 2131886169;
        public static final int bExit_q = 2131886170;
        public static final int backFile = 2131886173;
        public static final int badLoginOrPassword = 2131886175;
        public static final int badPhone = 2131886176;
        public static final int base_url = 2131886179;
        public static final int birthdateText = 2131886181;
        public static final int blue = 2131886182;
        public static final int brak = 2131886183;
        public static final int calendar = 2131886188;
        public static final int canWeSendEwusLoggingData = 2131886189;
        public static final int cancelVisit = 2131886191;
        public static final int cancelingVisitFailed = 2131886192;
        public static final int cannotAddVisit = 2131886193;
        public static final int cantSaveVisitBecause = 2131886196;
        public static final int cant_write_external_storage = 2131886197;
        public static final int changeDay = 2131886205;
        public static final int changeTerm = 2131886208;
        public static final int choose = 2131886211;
        public static final int chooseDate = 2131886212;
        public static final int chooseDepartments = 2131886213;
        public static final int chooseDoctor = 2131886215;
        public static final int chooseDocumentType = 2131886216;
        public static final int chooseHour = 2131886218;
        public static final int chooseSpecialty = 2131886221;
        public static final int chooseStartDateFirstly = 2131886222;
        public static final int chooseTown = 2131886223;
        public static final int city = 2131886231;
        public static final int citySmall = 2131886232;
        public static final int closeTutorial = 2131886234;
        public static final int code = 2131886236;
        public static final int collisionFound = 2131886237;
        public static final int collisionWithAssistantAsDoctor = 2131886238;
        public static final int collisionWithDoctor = 2131886239;
        public static final int collisionWithDoctorAsAssistant = 2131886240;
        public static final int collisionWithOffice = 2131886241;
        public static final int collisionWithPatient = 2131886242;
        public static final int connecting = 2131886245;
        public static final int connectionRefusedDocumentError = 2131886246;
        public static final int connection_refused = 2131886247;
        public static final int connection_refused_add_visit = 2131886248;
        public static final int connection_refused_no_doctor_id = 2131886249;
        public static final int connection_refused_no_patient_card = 2131886250;
        public static final int connection_refused_not_all_data_get = 2131886251;
        public static final int connection_refused_not_all_patients_get = 2131886252;
        public static final int connection_refused_not_all_visits_get = 2131886253;
        public static final int connection_refused_photo_not_sended = 2131886254;
        public static final int contact = 2131886255;
        public static final int contactData = 2131886256;
        public static final int contactWithPatient = 2131886257;
        public static final int country = 2131886260;
        public static final int country_address = 2131886261;
        public static final int createVisit = 2131886262;
        public static final int dataFromServer = 2131886265;
        public static final int dataSavedError = 2131886266;
        public static final int dataWasSavedOnServer = 2131886267;
        public static final int date_of_birth = 2131886274;
        public static final int dbPath = 2131886278;
        public static final int default_web_client_id = 2131886283;
        public static final int diagnosisHint = 2131886291;
        public static final int digitalization = 2131886295;
        public static final int docType = 2131886299;
        public static final int docTypesLoading = 2131886300;
        public static final int doctorDocumentsTitle = 2131886301;
        public static final int doctorImage = 2131886302;
        public static final int documentDownloading = 2131886303;
        public static final int documentTitle = 2131886304;
        public static final int dot = 2131886307;
        public static final int drWidgetLogo = 2131886319;
        public static final int drawer_close = 2131886321;
        public static final int drawer_open = 2131886322;
        public static final int editDataFailed = 2131886334;
        public static final int editUserNoConnection = 2131886335;
        public static final int editUserUnknownError = 2131886336;
        public static final int editVisitFailed = 2131886337;
        public static final int email = 2131886338;
        public static final int emailTitle = 2131886339;
        public static final int emailTitleSmall = 2131886340;
        public static final int emptyPesel = 2131886342;
        public static final int endVisit = 2131886344;
        public static final int endingVisit = 2131886345;
        public static final int errorCheckingLocalization = 2131886346;
        public static final int ewusConnect = 2131886350;
        public static final int examination = 2131886352;
        public static final int exampleDate = 2131886358;
        public static final int exampleDocType = 2131886364;
        public static final int exampleDzialanie = 2131886366;
        public static final int exampleIcd10 = 2131886370;
        public static final int exampleLongIcd10Descr = 2131886373;
        public static final int exampleName = 2131886375;
        public static final int exampleNumberCode = 2131886377;
        public static final int exampleStreet = 2131886382;
        public static final int exampleSurface = 2131886383;
        public static final int exitMenuText = 2131886386;
        public static final int explanations = 2131886391;
        public static final int explanationsMenu = 2131886392;
        public static final int fifteen_min = 2131886393;
        public static final int fileDeleteError = 2131886395;
        public static final int fileLimitExceeded = 2131886396;
        public static final int filename = 2131886397;
        public static final int files_fileName = 2131886398;
        public static final int fillAllDatas = 2131886399;
        public static final int firebase_database_url = 2131886400;
        public static final int five_min = 2131886401;
        public static final int flat_number = 2131886402;
        public static final int freeTermsList = 2131886404;
        public static final int from = 2131886405;
        public static final int fromWhereSendData = 2131886406;
        public static final int funcionalityNotUseable = 2131886410;
        public static final int gabinet = 2131886411;
        public static final int gcm_defaultSenderId = 2131886412;
        public static final int getDataInterupted = 2131886413;
        public static final int getFreeTermsInterupted = 2131886417;
        public static final int getOfficesInterupted = 2131886418;
        public static final int getPhoto = 2131886419;
        public static final int getUserDataFailed = 2131886420;
        public static final int gettingPatientDocuments = 2131886423;
        public static final int gettingUserDataFailed = 2131886424;
        public static final int getting_patients = 2131886425;
        public static final int getting_pdf = 2131886426;
        public static final int getting_visits = 2131886427;
        public static final int goToEwus = 2131886429;
        public static final int goToPatientCard = 2131886431;
        public static final int google_api_key = 2131886432;
        public static final int google_app_id = 2131886433;
        public static final int google_crash_reporting_api_key = 2131886434;
        public static final int google_storage_bucket = 2131886435;
        public static final int grantCameraPermissionsRationale = 2131886436;
        public static final int green = 2131886441;
        public static final int hello_in_dr_widget = 2131886442;
        public static final int help = 2131886443;
        public static final int historical = 2131886445;
        public static final int howReactOnChanges = 2131886452;
        public static final int hundred = 2131886453;
        public static final int icd10VisitDiagnosis = 2131886460;
        public static final int icon = 2131886463;
        public static final int image = 2131886467;
        public static final int importDataToEwus = 2131886468;
        public static final int infoAboutAuthors = 2131886472;
        public static final int info_about = 2131886475;
        public static final int info_full_drwidget = 2131886477;
        public static final int interview = 2131886494;
        public static final int interviewHint = 2131886495;
        public static final int itsFirstVisitOfPatient = 2131886497;
        public static final int jakasData = 2131886499;
        public static final int lastPatientVisit = 2131886501;
        public static final int lastVisitData = 2131886502;
        public static final int lastVisitDoctor = 2131886503;
        public static final int legend = 2131886504;
        public static final int weldanorPath = 2131886507;
        public static final int licence_full_drwidget = 2131886514;
        public static final int loadingPatientsData = 2131886518;
        public static final int localData = 2131886519;
        public static final int locationServiceOffr = 2131886520;
        public static final int logOff = 2131886521;
        public static final int log_in = 2131886522;
        public static final int loggedOn = 2131886523;
        public static final int loggedType = 2131886524;
        public static final int loggedUser = 2131886525;
        public static final int loggingOff = 2131886526;
        public static final int login = 2131886527;
        public static final int loginHint = 2131886528;
        public static final int logo = 2131886529;
        public static final int logoWeldanor = 2131886530;
        public static final int logoff = 2131886531;
        public static final int maiden_name = 2131886536;
        public static final int mail = 2131886537;
        public static final int mailSubject = 2131886538;
        public static final int makeAVisit = 2131886539;
        public static final int makeDecision = 2131886540;
        public static final int maybeBadData = 2131886545;
        public static final int midnight = 2131886546;
        public static final int midnightWithMyslnik = 2131886547;
        public static final int minimumOneDepartment = 2131886551;
        public static final int monday = 2131886555;
        public static final int moreTerms = 2131886558;
        public static final int more_info = 2131886559;
        public static final int name = 2131886561;
        public static final int nameText = 2131886562;
        public static final int nameTitle = 2131886563;
        public static final int nameVisitPatient = 2131886564;
        public static final int never = 2131886568;
        public static final int newVisit = 2131886569;
        public static final int nfz = 2131886572;
        public static final int no = 2131886573;
        public static final int noAndClose = 2131886576;
        public static final int noConnectionCancelVisit = 2131886578;
        public static final int noConnectionDepartments = 2131886579;
        public static final int noConnectionEditVisit = 2131886580;
        public static final int noConnectionGetFacility = 2131886581;
        public static final int noConnectionGetUser = 2131886582;
        public static final int noDocName = 2131886585;
        public static final int noDocType = 2131886586;
        public static final int noFreeTerms = 2131886588;
        public static final int noNeededApp = 2131886592;
        public static final int noNetworkDocumentsError = 2131886593;
        public static final int noObservationsInVisit = 2131886594;
        public static final int noPatientCardPermissions = 2131886595;
        public static final int noPermissionToCall = 2131886597;
        public static final int noPermissionToFunction = 2131886598;
        public static final int noPermissions = 2131886599;
        public static final int noPermissionsToCameraAndExternalText = 2131886600;
        public static final int noPermissionsToCameraExternalText = 2131886601;
        public static final int noPermissionsToCameraText = 2131886602;
        public static final int noPermissionsToGetLocalization = 2131886605;
        public static final int noPermissionsToSms = 2131886606;
        public static final int noPermissionsToViewFiles = 2131886609;
        public static final int noPhoto = 2131886610;
        public static final int noProceduresInVisit = 2131886611;
        public static final int no_camera = 2131886614;
        public static final int no_connection = 2131886615;
        public static final int no_connection_add_visit = 2131886616;
        public static final int no_connection_no_patient_card = 2131886617;
        public static final int no_connection_not_all_data_get = 2131886618;
        public static final int no_connection_not_all_patients_get = 2131886619;
        public static final int no_connection_not_all_visits_get = 2131886620;
        public static final int no_connection_photo_no_doctor_id = 2131886621;
        public static final int no_connection_photo_not_sended = 2131886622;
        public static final int no_login_or_password = 2131886623;
        public static final int no_pdf_reader = 2131886625;
        public static final int not_valid_login_or_password = 2131886631;
        public static final int observations = 2131886640;
        public static final int office = 2131886641;
        public static final int officeName = 2131886642;
        public static final int offices = 2131886643;
        public static final int ok = 2131886644;
        public static final int one_hour = 2131886649;
        public static final int opened = 2131886650;
        public static final int orange = 2131886651;
        public static final int password = 2131886654;
        public static final int passwordHint = 2131886655;
        public static final int patient = 2131886656;
        public static final int patientCard = 2131886657;
        public static final int patientCardTitle = 2131886658;
        public static final int patientPhoto = 2131886659;
        public static final int patient_card = 2131886660;
        public static final int patient_card_as_pdf = 2131886661;
        public static final int patient_card_file_name = 2131886662;
        public static final int patient_name_for_visit = 2131886663;
        public static final int patient_pesel_for_visit = 2131886664;
        public static final int patient_rights = 2131886665;
        public static final int patient_surname_for_visit = 2131886666;
        public static final int patients = 2131886667;
        public static final int patientsDocuments = 2131886668;
        public static final int patientsDocumentsTitle = 2131886669;
        public static final int patientsMenu = 2131886670;
        public static final int patientsTabTitle = 2131886671;
        public static final int pending = 2131886677;
        public static final int permissionsChanged = 2131886678;
        public static final int personalData = 2131886679;
        public static final int personal_data = 2131886680;
        public static final int pesel = 2131886683;
        public static final int peselTitle = 2131886684;
        public static final int peselTitleCaps = 2131886685;
        public static final int phone = 2131886686;
        public static final int phoneContactText = 2131886687;
        public static final int phoneSmallLetter = 2131886688;
        public static final int photo = 2131886689;
        public static final int photoCannotBeLoaded = 2131886690;
        public static final int photoCannotBeRemoved = 2131886691;
        public static final int placowka = 2131886695;
        public static final int planVisit = 2131886696;
        public static final int planned = 2131886697;
        public static final int plannedText = 2131886698;
        public static final int pleaseWait = 2131886699;
        public static final int plus = 2131886700;
        public static final int postal_code = 2131886701;
        public static final int pressToCheck = 2131886703;
        public static final int probablyDataError = 2131886704;
        public static final int procedures = 2131886705;
        public static final int project_id = 2131886707;
        public static final int prolongSession = 2131886708;
        public static final int province = 2131886709;
        public static final int question = 2131886710;
        public static final int questionDialogTitle = 2131886711;
        public static final int rate = 2131886714;
        public static final int rateUs = 2131886720;
        public static final int readFromMemory = 2131886722;
        public static final int readFromServer = 2131886723;
        public static final int readed = 2131886724;
        public static final int readedValue = 2131886725;
        public static final int readingVisitDetails = 2131886726;
        public static final int reallyShouldCancelVisit = 2131886727;
        public static final int recognition_description = 2131886730;
        public static final int recommendation = 2131886732;
        public static final int register = 2131886745;
        public static final int registration_address = 2131886746;
        public static final int removeTerm = 2131886749;
        public static final int residence_address = 2131886750;
        public static final int save = 2131886757;
        public static final int saveFail = 2131886758;
        public static final int saveSuccess = 2131886759;
        public static final int save_visit = 2131886761;
        public static final int search = 2131886762;
        public static final int searchAgain = 2131886763;
        public static final int searchFreeTerm = 2131886765;
        public static final int searchPhrase = 2131886766;
        public static final int searchPhraseDocument = 2131886767;
        public static final int searchPhrasePatient = 2131886768;
        public static final int searchPhraseVisit = 2131886769;
        public static final int searchVisit = 2131886770;
        public static final int second_name = 2131886773;
        public static final int send = 2131886781;
        public static final int sendMailUsing = 2131886782;
        public static final int sendPhoto = 2131886783;
        public static final int sending = 2131886786;
        public static final int server_error = 2131886787;
        public static final int sessionExpired = 2131886788;
        public static final int settings = 2131886789;
        public static final int settingsMenu = 2131886790;
        public static final int settingsText = 2131886791;
        public static final int settings_title = 2131886792;
        public static final int sex = 2131886793;
        public static final int shouldAddVisitTerm = 2131886797;
        public static final int shouldChangeVisitTerm = 2131886798;
        public static final int shouldSaveVisits = 2131886800;
        public static final int should_download = 2131886801;
        public static final int showAddressOnMap = 2131886802;
        public static final int slash = 2131886804;
        public static final int sms = 2131886805;
        public static final int standardLogo = 2131886809;
        public static final int startFromTutorial = 2131886810;
        public static final int stateArchived = 2131886811;
        public static final int stateCanceled = 2131886812;
        public static final int stateClosed = 2131886813;
        public static final int stateCounting = 2131886814;
        public static final int stateDeleted = 2131886815;
        public static final int stateProgress = 2131886816;
        public static final int stateReservation = 2131886817;
        public static final int stateWaiting = 2131886818;
        public static final int status = 2131886819;
        public static final int street = 2131886821;
        public static final int streetSmall = 2131886822;
        public static final int street_number = 2131886823;
        public static final int subscriptionOff = 2131886824;
        public static final int subscriptionOffText = 2131886825;
        public static final int supervisor = 2131886827;
        public static final int surname = 2131886828;
        public static final int surnameText = 2131886829;
        public static final int surnameTitle = 2131886830;
        public static final int surnameVisitPatient = 2131886831;
        public static final int takePhoto = 2131886836;
        public static final int tel = 2131886837;
        public static final int telNumberHint = 2131886838;
        public static final int tempPasword = 2131886842;
        public static final int temp_login = 2131886843;
        public static final int ten_min = 2131886844;
        public static final int termCanceled = 2131886845;
        public static final int termChanged = 2131886846;
        public static final int termNotFree = 2131886847;
        public static final int termTheSameDay = 2131886848;
        public static final int test_login = 2131886850;
        public static final int test_pass = 2131886851;
        public static final int textFile = 2131886853;
        public static final int textPatient = 2131886854;
        public static final int thirty_min = 2131886860;
        public static final int throwImage = 2131886861;
        public static final int titlePatient = 2131886869;
        public static final int to = 2131886870;
        public static final int to_start_log_in = 2131886871;
        public static final int tooLowPacket = 2131886872;
        public static final int tooLowPacketText = 2131886873;
        public static final int tryInAMoment = 2131886876;
        public static final int tutorial = 2131886877;
        public static final int tutorial_documents = 2131886878;
        public static final int tutorial_ewus = 2131886879;
        public static final int tutorial_visits = 2131886880;
        public static final int unexpectedError = 2131886886;
        public static final int unknown = 2131886887;
        public static final int unknownDocumentError = 2131886888;
        public static final int unknownErrorCancelVisit = 2131886889;
        public static final int unknownErrorDepartments = 2131886890;
        public static final int unknownErrorEditVisit = 2131886891;
        public static final int unknownErrorGetFacility = 2131886892;
        public static final int unknownErrorGetUser = 2131886893;
        public static final int unknown_error_add_visit = 2131886894;
        public static final int unknown_error_no_doctor_id = 2131886895;
        public static final int unknown_error_not_all_data_get = 2131886896;
        public static final int unknown_error_not_all_patients_get = 2131886897;
        public static final int unknown_error_not_all_visits_get = 2131886898;
        public static final int unknown_error_not_no_patient_card = 2131886899;
        public static final int unknown_error_try_again = 2131886900;
        public static final int update = 2131886901;
        public static final int updateVisitsQuestion = 2131886909;
        public static final int user_is_not_supported_info = 2131886916;
        public static final int user_is_patient_info = 2131886917;
        public static final int version_sign = 2131886922;
        public static final int visitAdded = 2131886923;
        public static final int visitAddedText = 2131886924;
        public static final int visitAnalysis = 2131886925;
        public static final int visitCanceled = 2131886926;
        public static final int visitChanged = 2131886927;
        public static final int visitDiagnosis = 2131886928;
        public static final int visitEnd = 2131886929;
        public static final int visitEndHourCantBeEarlierThanBegin = 2131886930;
        public static final int visitInterview = 2131886931;
        public static final int visitLength = 2131886932;
        public static final int visitNoteTitle = 2131886933;
        public static final int visitSavedContinue = 2131886934;
        public static final int visitStartDate = 2131886935;
        public static final int visitSummary = 2131886936;
        public static final int visitTime = 2131886937;
        public static final int visit_date = 2131886938;
        public static final int visit_details = 2131886939;
        public static final int visit_legend = 2131886940;
        public static final int visit_state = 2131886941;
        public static final int visit_time_from = 2131886942;
        public static final int visit_time_to = 2131886943;
        public static final int visits = 2131886944;
        public static final int visitsMenu = 2131886945;
        public static final int visitsTabTitle = 2131886946;
        public static final int wait = 2131886947;
        public static final int waitDoctorApproval = 2131886948;
        public static final int waitForLocationService = 2131886950;
        public static final int waiting = 2131886951;
        public static final int waitingForApproval = 2131886952;
        public static final int wantCloseVisits = 2131886953;
        public static final int weAreSorry = 2131886955;
        public static final int whileClearing = 2131886961;
        public static final int writeDocTypeName = 2131886964;
        public static final int writeDocumentName = 2131886965;
        public static final int writeEmail = 2131886966;
        public static final int writeNote = 2131886969;
        public static final int writeNotePlease = 2131886970;
        public static final int wykrzyknik = 2131886972;
        public static final int yes = 2131886976;
        public static final int youAreIn = 2131886977;
        public static final int youCantGoToEwus = 2131886978;
        public static final int youDontHaveAccount = 2131886979;
        public static final int youHaveOffSendingEwusLoggingData = 2131886980;
        public static final int ypuCanEdit = 2131886981;
        public static final int zeroGabinet = 2131886983;
        public static final int zl = 2131886984;
    }

    public static final class style {
        public static final int AppTheme = 2131951625;
        public static final int AppTheme_MenuButton_Mystyle = 2131951631;
        public static final int AppTheme_MenuButton_MystyleNotWhiteText = 2131951632;
        public static final int DropDownListViewStyle = 2131951814;
        public static final int InfoButton = 2131951815;
        public static final int Splash = 2131951890;

        private style() {
        }
    }

    public static final class xml {
        private xml() {
        }

        public static final int provider_paths = 2132082690;
    }
}
