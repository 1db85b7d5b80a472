package com.caldavel.istorybooks;

public final class R {
    public static final class bool {
        public static final int enableAdMob = 2131099665;
        public static final int showCatalog = 2131099649;
        public static final int showPremium = 2131099650;
        public static final int protectCatalog = 2131099651;
        public static final int usePackageNamePrefixForPref = 2131099652;
        public static final int defaultMovieMode = 2131099653;
        public static final int defaultMovieMode_tv = 2131099654;
        public static final int enableStorageOption = 2131099655;
        public static final int useExternalStorageAuto = 2131099656;
        public static final int requestFeedback = 2131099657;
        public static final int showLibraryAd = 2131099658;
        public static final int showCatalogAd = 2131099659;
        public static final int adRepeat = 2131099660;
        public static final int dualScreen = 2131099661;
        public static final int useBillingHandler = 2131099662;
        public static final int removePremiumBooksOnExpire = 2131099663;
        public static final int fillScreenOnLandscape = 2131099664;
        public static final int enableAudio = 2131099648;
    }
    
    public static final class drawable {
        public static final int add_button = 2130837505;
        public static final int alcatel_onetouch = 2130837512;
        public static final int catalogbk = 2130837513;
        public static final int library = 2130837515;
        public static final int mylibrarybk = 2130837518;
        public static final int splash = 2130837519;
        public static final int storage = 2130837520;
        public static final int add_focus = 2130837506;
        public static final int add_pressed = 2130837507;
        public static final int add = 2130837504;
        public static final int addnew_button = 2130837509;
        public static final int addnew_focus = 2130837510;
        public static final int addnew_pressed = 2130837511;
        public static final int addnew = 2130837508;
        public static final int icon = 2130837514;
        public static final int movie = 2130837516;
        public static final int moviechecked = 2130837517;
        public static final int voice = 2130837521;
        public static final int voicechecked = 2130837522;
    }
    
    public static final class layout {
        public static final int alcatel_onetouch = 2130903040;
        public static final int book = 2130903041;
        public static final int book_portrait = 2130903042;
        public static final int book_portrait_item = 2130903043;
        public static final int catalog = 2130903044;
        public static final int library = 2130903045;
        public static final int password = 2130903047;
        public static final int splash = 2130903048;
    }
    
    public static final class menu {
        public static final int book = 2131296256;
        public static final int library = 2131296257;
    }
    
    public static final class string {
        public static final int addBooksMessage = 2131165187;
        public static final int app_title = 2131165237;
        public static final int myLibraryCaption = 2131165186;
        public static final int passwordDialogTitle = 2131165208;
        public static final int storageAlertMessage = 2131165211;
        public static final int storageAlertPositiveButtonText = 2131165212;
        public static final int storageAlertNegativeButtonText = 2131165213;
        public static final int storageAlertNegativeMessage = 2131165214;
        public static final int booksOptionsKaraokeMode = 2131165202;
        public static final int screenLockMode = 2131165184;
        public static final int billingHandler = 2131165185;
        public static final int addBookMessage = 2131165210;
        public static final int wrongAnswerMessage = 2131165209;
        public static final int intialContentMessage = 2131165188;
        public static final int pleaseWaitMessage = 2131165189;
        public static final int catalogLoadingMessage = 2131165191;
        public static final int libraryLoadingMessage = 2131165190;
        public static final int bookLoadingMessage = 2131165192;
        public static final int libraryFailMessage = 2131165193;
        public static final int catalogFailMessage = 2131165194;
        public static final int bookFailMessage = 2131165195;
        public static final int booksOptionsMovieMode = 2131165196;
        public static final int booksOptionsMovieModeChecked = 2131165197;
        public static final int booksOptionsVoice = 2131165198;
        public static final int booksOptionsVoiceChecked = 2131165199;
        public static final int booksOptionsAdd = 2131165200;
        public static final int booksOptionsRemove = 2131165201;
        public static final int bookRemovedMessage = 2131165204;
        public static final int bookAddedMessage = 2131165203;
        public static final int bookKaraokeModeOnMessage = 2131165205;
        public static final int bookKaraokeModeOffMessage = 2131165206;
        public static final int bookOpenKaraokeMessage = 2131165207;
        public static final int storageOptionsExternal = 2131165215;
        public static final int storageOptionsInternal = 2131165216;
        public static final int storageCleanupMessage = 2131165217;
        public static final int libraryCancelMessage = 2131165218;
        public static final int trialAlertMessage = 2131165219;
        public static final int trialAlertPositiveButtonText = 2131165220;
        public static final int trialAlertNegativeButtonText = 2131165221;
        public static final int feedbackAlertMessage = 2131165222;
        public static final int feedbackAlertPositiveButtonText = 2131165223;
        public static final int feedbackAlertNegativeButtonText = 2131165224;
        public static final int billingHandlerFailMessage = 2131165225;
        public static final int subscrExpiredMessage = 2131165226;
        public static final int googlePlayBillingHandlerConnectFailMessage = 2131165227;
        public static final int googlePlayBillingHandlerNotSupportedMessage = 2131165228;
        public static final int googlePlayBillingHandlerRestoreTransFailMessage = 2131165229;
        public static final int googlePlayBillingHandlerRequestPurchaseFailMessage = 2131165230;
        public static final int amazonBillingHandlerGetUserIdFailMessage = 2131165231;
        public static final int amazonBillingHandlerPurchaseRequestFailMessage = 2131165232;
        public static final int purchaseAlertMessage = 2131165233;
        public static final int purchaseAlertPositiveButtonText = 2131165234;
        public static final int purchaseAlertNegativeButtonText = 2131165235;
        public static final int app_name = 2131165236;
        public static final int baseUrl = 2131165238;
        public static final int catalogUrl = 2131165240;
        public static final int libraryUrl = 2131165239;
        public static final int adsUrl = 2131165241;
        public static final int marketIntent_Nook = 2131165242;
        public static final int marketIntent_Nook_EAN = 2131165243;
    }
    
    public static final class id {
        public static final int keys = 2131361808;
        public static final int text = 2131361798;
        public static final int book = 2131361797;
        public static final int question = 2131361806;
        public static final int library = 2131361800;
        public static final int splashProgressBar = 2131361795;
        public static final int addButton = 2131361805;
        public static final int alcatel_onetouch = 2131361793;
        public static final int librarybk = 2131361803;
        public static final int mylibrarybk = 2131361804;
        public static final int catalogbk = 2131361799;
        public static final int bookOptionsMovie = 2131361810;
        public static final int bookOptionsVoice = 2131361811;
        public static final int bookOptionsAddRemove = 2131361812;
        public static final int bookOptionsKaraoke = 2131361813;
        public static final int splashflipper = 2131361792;
        public static final int answer = 2131361807;
        public static final int mycatalogbk = 2131361801;
        public static final int storage = 2131361814;
        public static final int splash = 2131361794;
        public static final int bookbk = 2131361796;
        public static final int ad = 2131361802;
        public static final int bookOptions = 2131361809;
    }
    
    public static final class integer {
        public static final int splashInterval = 2131034113;
        public static final int splashTime = 2131034112;
        public static final int maxExternalStoragePercent = 2131034116;
        public static final int maxInternalStoragePercent = 2131034115;
        public static final int preDownloadPages = 2131034114;
        public static final int avgBookSize = 2131034117;
        public static final int trialBooks = 2131034118;
        public static final int adHeight = 2131034120;
        public static final int adTime = 2131034121;
        public static final int adWidth = 2131034119;
    }
    
    public static final class color {
        public static final int splashBorderColor = 2130968577;
        public static final int bookCoverBorderColor = 2130968576;
        public static final int pageBorderColor = 2130968578;
    }
    
    public static final class style {
        public static final int iSB_Holo_FullScreen = 2131230720;
        public static final int portraitPageText = 2131230722;
        public static final int landscapePageText = 2131230721;
        public static final int passwordKeys = 2131230723;
    }
}
