package com.caldavel.istorybooks.halloween;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int adRepeat=0x7f06000c;
        public static final int defaultMovieMode=0x7f060005;
        public static final int defaultMovieMode_tv=0x7f060006;
        public static final int dualScreen=0x7f06000d;
        public static final int enableAdMob=0x7f060011;
        public static final int enableAudio=0x7f060000;
        public static final int enableStorageOption=0x7f060007;
        public static final int fillScreenOnLandscape=0x7f060010;
        public static final int protectCatalog=0x7f060003;
        public static final int removePremiumBooksOnExpire=0x7f06000f;
        public static final int requestFeedback=0x7f060009;
        public static final int showCatalog=0x7f060001;
        public static final int showCatalogAd=0x7f06000b;
        public static final int showLibraryAd=0x7f06000a;
        public static final int showPremium=0x7f060002;
        public static final int useBillingHandler=0x7f06000e;
        public static final int useExternalStorageAuto=0x7f060008;
        public static final int usePackageNamePrefixForPref=0x7f060004;
    }
    public static final class color {
        public static final int bookCoverBorderColor=0x7f040000;
        public static final int pageBorderColor=0x7f040002;
        public static final int splashBorderColor=0x7f040001;
    }
    public static final class drawable {
        public static final int add=0x7f020000;
        public static final int add_button=0x7f020001;
        public static final int add_focus=0x7f020002;
        public static final int add_pressed=0x7f020003;
        public static final int addnew=0x7f020004;
        public static final int addnew_button=0x7f020005;
        public static final int addnew_focus=0x7f020006;
        public static final int addnew_pressed=0x7f020007;
        public static final int alcatel_onetouch=0x7f020008;
        public static final int catalogbk=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int library=0x7f02000b;
        public static final int movie=0x7f02000c;
        public static final int moviechecked=0x7f02000d;
        public static final int mylibrarybk=0x7f02000e;
        public static final int splash=0x7f02000f;
        public static final int storage=0x7f020010;
        public static final int voice=0x7f020011;
        public static final int voicechecked=0x7f020012;
    }
    public static final class id {
        public static final int ad=0x7f0a000a;
        public static final int addButton=0x7f0a000d;
        public static final int alcatel_onetouch=0x7f0a0001;
        public static final int answer=0x7f0a000f;
        public static final int book=0x7f0a0005;
        public static final int bookOptions=0x7f0a0011;
        public static final int bookOptionsAddRemove=0x7f0a0014;
        public static final int bookOptionsKaraoke=0x7f0a0015;
        public static final int bookOptionsMovie=0x7f0a0012;
        public static final int bookOptionsVoice=0x7f0a0013;
        public static final int bookbk=0x7f0a0004;
        public static final int catalogbk=0x7f0a0007;
        public static final int keys=0x7f0a0010;
        public static final int library=0x7f0a0008;
        public static final int librarybk=0x7f0a000b;
        public static final int mycatalogbk=0x7f0a0009;
        public static final int mylibrarybk=0x7f0a000c;
        public static final int question=0x7f0a000e;
        public static final int splash=0x7f0a0002;
        public static final int splashProgressBar=0x7f0a0003;
        public static final int splashflipper=0x7f0a0000;
        public static final int storage=0x7f0a0016;
        public static final int text=0x7f0a0006;
    }
    public static final class integer {
        public static final int adHeight=0x7f050008;
        public static final int adTime=0x7f050009;
        public static final int adWidth=0x7f050007;
        public static final int avgBookSize=0x7f050005;
        public static final int maxExternalStoragePercent=0x7f050004;
        public static final int maxInternalStoragePercent=0x7f050003;
        public static final int preDownloadPages=0x7f050002;
        public static final int splashInterval=0x7f050001;
        public static final int splashTime=0x7f050000;
        public static final int trialBooks=0x7f050006;
    }
    public static final class layout {
        public static final int alcatel_onetouch=0x7f030000;
        public static final int book=0x7f030001;
        public static final int book_portrait=0x7f030002;
        public static final int book_portrait_item=0x7f030003;
        public static final int catalog=0x7f030004;
        public static final int library=0x7f030005;
        public static final int main=0x7f030006;
        public static final int password=0x7f030007;
        public static final int splash=0x7f030008;
    }
    public static final class menu {
        public static final int book=0x7f090000;
        public static final int library=0x7f090001;
    }
    public static final class string {
        public static final int addBookMessage=0x7f07001a;
        public static final int addBooksMessage=0x7f070003;
        public static final int adsUrl=0x7f070039;
        public static final int amazonBillingHandlerGetUserIdFailMessage=0x7f07002f;
        public static final int amazonBillingHandlerPurchaseRequestFailMessage=0x7f070030;
        public static final int app_name=0x7f070034;
        public static final int app_title=0x7f070035;
        public static final int baseUrl=0x7f070036;
        public static final int billingHandler=0x7f070001;
        public static final int billingHandlerFailMessage=0x7f070029;
        public static final int bookAddedMessage=0x7f070013;
        public static final int bookFailMessage=0x7f07000b;
        public static final int bookKaraokeModeOffMessage=0x7f070016;
        public static final int bookKaraokeModeOnMessage=0x7f070015;
        public static final int bookLoadingMessage=0x7f070008;
        public static final int bookOpenKaraokeMessage=0x7f070017;
        public static final int bookRemovedMessage=0x7f070014;
        public static final int booksOptionsAdd=0x7f070010;
        public static final int booksOptionsKaraokeMode=0x7f070012;
        public static final int booksOptionsMovieMode=0x7f07000c;
        public static final int booksOptionsMovieModeChecked=0x7f07000d;
        public static final int booksOptionsRemove=0x7f070011;
        public static final int booksOptionsVoice=0x7f07000e;
        public static final int booksOptionsVoiceChecked=0x7f07000f;
        public static final int catalogFailMessage=0x7f07000a;
        public static final int catalogLoadingMessage=0x7f070007;
        public static final int catalogUrl=0x7f070038;
        public static final int feedbackAlertMessage=0x7f070026;
        public static final int feedbackAlertNegativeButtonText=0x7f070028;
        public static final int feedbackAlertPositiveButtonText=0x7f070027;
        public static final int googlePlayBillingHandlerConnectFailMessage=0x7f07002b;
        public static final int googlePlayBillingHandlerNotSupportedMessage=0x7f07002c;
        public static final int googlePlayBillingHandlerRequestPurchaseFailMessage=0x7f07002e;
        public static final int googlePlayBillingHandlerRestoreTransFailMessage=0x7f07002d;
        public static final int hello=0x7f07003c;
        public static final int intialContentMessage=0x7f070004;
        public static final int libraryCancelMessage=0x7f070022;
        public static final int libraryFailMessage=0x7f070009;
        public static final int libraryLoadingMessage=0x7f070006;
        public static final int libraryUrl=0x7f070037;
        public static final int marketIntent_Nook=0x7f07003a;
        public static final int marketIntent_Nook_EAN=0x7f07003b;
        public static final int myLibraryCaption=0x7f070002;
        public static final int passwordDialogTitle=0x7f070018;
        public static final int pleaseWaitMessage=0x7f070005;
        public static final int purchaseAlertMessage=0x7f070031;
        public static final int purchaseAlertNegativeButtonText=0x7f070033;
        public static final int purchaseAlertPositiveButtonText=0x7f070032;
        public static final int screenLockMode=0x7f070000;
        public static final int storageAlertMessage=0x7f07001b;
        public static final int storageAlertNegativeButtonText=0x7f07001d;
        public static final int storageAlertNegativeMessage=0x7f07001e;
        public static final int storageAlertPositiveButtonText=0x7f07001c;
        public static final int storageCleanupMessage=0x7f070021;
        public static final int storageOptionsExternal=0x7f07001f;
        public static final int storageOptionsInternal=0x7f070020;
        public static final int subscrExpiredMessage=0x7f07002a;
        public static final int trialAlertMessage=0x7f070023;
        public static final int trialAlertNegativeButtonText=0x7f070025;
        public static final int trialAlertPositiveButtonText=0x7f070024;
        public static final int wrongAnswerMessage=0x7f070019;
    }
    public static final class style {
        public static final int iSB_Holo_FullScreen=0x7f080000;
        public static final int landscapePageText=0x7f080001;
        public static final int passwordKeys=0x7f080003;
        public static final int portraitPageText=0x7f080002;
    }
}
