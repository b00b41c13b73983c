package com.brivelia.textmymail;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int buttonSize = 0x7f010003;
        public static final int circleCrop = 0x7f010004;
        public static final int colorScheme = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010006;
        public static final int imageAspectRatioAdjust = 0x7f010007;
        public static final int scopeUris = 0x7f010008;
    }
    public static final class color {
        public static final int Green=0x7f020000;
        public static final int common_google_signin_btn_text_dark=0x7f020001;
        public static final int common_google_signin_btn_text_dark_default=0x7f020002;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f020003;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020004;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f020005;
        public static final int common_google_signin_btn_text_light=0x7f020006;
        public static final int common_google_signin_btn_text_light_default=0x7f020007;
        public static final int common_google_signin_btn_text_light_disabled=0x7f020008;
        public static final int common_google_signin_btn_text_light_focused=0x7f020009;
        public static final int common_google_signin_btn_text_light_pressed=0x7f02000a;
        public static final int darkBlue=0x7f02000b;
        public static final int darkerYellow=0x7f02000c;
        public static final int lightBlue=0x7f02000d;
        public static final int lightYellow=0x7f02000e;
        public static final int white=0x7f02000f;
    }
    public static final class dimen {
        public static final int AppVerHt=0x7f030000;
        public static final int activity_horizontal_margin=0x7f030001;
        public static final int activity_vertical_margin=0x7f030002;
        public static final int mainTextSize=0x7f030003;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f040000;
        public static final int common_google_signin_btn_icon_dark=0x7f040001;
        public static final int common_google_signin_btn_icon_dark_disabled=0x7f040002;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f040003;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f040004;
        public static final int common_google_signin_btn_icon_dark_pressed=0x7f040005;
        public static final int common_google_signin_btn_icon_light=0x7f040006;
        public static final int common_google_signin_btn_icon_light_disabled=0x7f040007;
        public static final int common_google_signin_btn_icon_light_focused=0x7f040008;
        public static final int common_google_signin_btn_icon_light_normal=0x7f040009;
        public static final int common_google_signin_btn_icon_light_pressed=0x7f04000a;
        public static final int common_google_signin_btn_text_dark=0x7f04000b;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f04000c;
        public static final int common_google_signin_btn_text_dark_focused=0x7f04000d;
        public static final int common_google_signin_btn_text_dark_normal=0x7f04000e;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f04000f;
        public static final int common_google_signin_btn_text_light=0x7f040010;
        public static final int common_google_signin_btn_text_light_disabled=0x7f040011;
        public static final int common_google_signin_btn_text_light_focused=0x7f040012;
        public static final int common_google_signin_btn_text_light_normal=0x7f040013;
        public static final int common_google_signin_btn_text_light_pressed=0x7f040014;
        public static final int tx_launcher=0x7f040015;
    }
    public static final class id {
        public static final int ScrollView01=0x7f050000;
        public static final int TextView01=0x7f050001;
        public static final int TextView03=0x7f050002;
        public static final int TextView03a=0x7f050003;
        public static final int TextView03b=0x7f050004;
        public static final int TextView04=0x7f050005;
        public static final int TextView05=0x7f050006;
        public static final int TextView05a=0x7f050007;
        public static final int TextView05b=0x7f050008;
        public static final int TextView06=0x7f050009;
        public static final int TextView07=0x7f05000a;
        public static final int TextView08=0x7f05000b;
        public static final int TextView09=0x7f05000c;
        public static final int TextView10=0x7f05000d;
        public static final int action_login=0x7f05000e;
        public static final int action_settings=0x7f05000f;
        public static final int adView=0x7f050010;
        public static final int adjust_height=0x7f050011;
        public static final int adjust_width=0x7f050012;
        public static final int auto=0x7f050013;
        public static final int btnAboutExit=0x7f050014;
        public static final int btnAddEmail=0x7f050015;
        public static final int btnCloseWaiting=0x7f050016;
        public static final int btnLL=0x7f050017;
        public static final int btnLL1=0x7f050018;
        public static final int btnLL3=0x7f050019;
        public static final int btnLL4=0x7f05001a;
        public static final int btnLL5=0x7f05001b;
        public static final int btnRemoveEmail=0x7f05001c;
        public static final int btnRemoveSmsWaiting=0x7f05001d;
        public static final int btnSaveSettings=0x7f05001e;
        public static final int chkAckEmail=0x7f05001f;
        public static final int chkDelEmail=0x7f050020;
        public static final int chkEnableApproved=0x7f050021;
        public static final int chkKeepData=0x7f050022;
        public static final int chkNotifySend=0x7f050023;
        public static final int chkUseConvMode=0x7f050024;
        public static final int chkUseTotal=0x7f050025;
        public static final int dark=0x7f050026;
        public static final int disconnect=0x7f050027;
        public static final int editEmailEntry=0x7f050028;
        public static final int editTotalNumber=0x7f050029;
        public static final int email=0x7f05002a;
        public static final int helpAbout=0x7f05002b;
        public static final int icon_only=0x7f05002c;
        public static final int light=0x7f05002d;
        public static final int login_form=0x7f05002e;
        public static final int login_status=0x7f05002f;
        public static final int login_status_message=0x7f050030;
        public static final int lvMailSent=0x7f050031;
        public static final int lvMailWaiting=0x7f050032;
        public static final int lvMain=0x7f050033;
        public static final int lvSend=0x7f050034;
        public static final int lvStatus=0x7f050035;
        public static final int midPanel=0x7f050036;
        public static final int none=0x7f050037;
        public static final int password=0x7f050038;
        public static final int reConBtn=0x7f050039;
        public static final int resetCounters=0x7f05003a;
        public static final int setting_form=0x7f05003b;
        public static final int sign_in_button=0x7f05003c;
        public static final int signinLabel=0x7f05003d;
        public static final int standard=0x7f05003e;
        public static final int swtchListen=0x7f05003f;
        public static final int swtchSMSRx=0x7f050040;
        public static final int textAcctName=0x7f050041;
        public static final int textStatus=0x7f050042;
        public static final int textStatusIntro=0x7f050043;
        public static final int textTotMsgsSentVal=0x7f050044;
        public static final int textmsgSentIntro=0x7f050045;
        public static final int txtMailSentintro=0x7f050046;
        public static final int txtMailWaitingintro=0x7f050047;
        public static final int txtTotMailsSentVal=0x7f050048;
        public static final int txtTotMailsWaitingVal=0x7f050049;
        public static final int usage=0x7f05004a;
        public static final int viewWaitingBtn=0x7f05004b;
        public static final int wide=0x7f05004c;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f060000;
    }
    public static final class layout {
        public static final int activity_help_about=0x7f070000;
        public static final int activity_login=0x7f070001;
        public static final int activity_main=0x7f070002;
        public static final int activity_settings=0x7f070003;
        public static final int activity_view_waiting=0x7f070004;
    }
    public static final class menu {
        public static final int help_about=0x7f080000;
        public static final int login=0x7f080001;
        public static final int main=0x7f080002;
        public static final int settings=0x7f080003;
    }
    public static final class string {
        public static final int ConnUtil_AT=0x7f090000;
        public static final int ConnUtil_An_email_has_been_received_but_an_SMS_destination_was_not_recognised_as_a_number=0x7f090001;
        public static final int ConnUtil_An_email_has_been_received_but_some_SMS_destinations_were_not_recognised_as_a_number=0x7f090002;
        public static final int ConnUtil_Date_Err_Report_Line3=0x7f090003;
        public static final int ConnUtil_Invalid_Pass_Line3=0x7f090004;
        public static final int ConnUtil_Invalid_Pass_Line4=0x7f090005;
        public static final int ConnUtil_Invalid_Pass_Line5=0x7f090006;
        public static final int ConnUtil_Invalid_Pass_Line6=0x7f090007;
        public static final int ConnUtil_Invalid_Pass_Line7=0x7f090008;
        public static final int ConnUtil_Invalid_Report_Line3=0x7f090009;
        public static final int ConnUtil_Invalid_Report_Line4=0x7f09000a;
        public static final int ConnUtil_Invalid_Report_Line5=0x7f09000b;
        public static final int ConnUtil_Invalid_Report_Line5a=0x7f09000c;
        public static final int ConnUtil_Invalid_Report_Line6=0x7f09000d;
        public static final int ConnUtil_Past_Report_Line3=0x7f09000e;
        public static final int ConnUtil_The_destination_not_matched_was=0x7f09000f;
        public static final int ConnUtil_The_destinations_not_matched_were=0x7f090010;
        public static final int ConnUtil_or_matched_any_of_your_mobile_phone_contacts=0x7f090011;
        public static final int Conn_APP_TITLE_CAPS=0x7f090012;
        public static final int Conn_Activity_report_requested_by=0x7f090013;
        public static final int Conn_Activity_report_requested_from_unapproved_sender=0x7f090014;
        public static final int Conn_EMail_Sent=0x7f090015;
        public static final int Conn_Email_received_with_date_err_Sender=0x7f090016;
        public static final int Conn_Email_received_with_invalid_destinations_Sender=0x7f090017;
        public static final int Conn_Email_received_with_no_valid_destinations_Sender=0x7f090018;
        public static final int Conn_Email_received_with_past_time_Sender=0x7f090019;
        public static final int Conn_Email_request_from_unapproved_sender=0x7f09001a;
        public static final int Conn_HELP_CAPS=0x7f09001b;
        public static final int Conn_Help_email_requested_by=0x7f09001c;
        public static final int Conn_REPORT_CAPS=0x7f09001d;
        public static final int Conn_SMS=0x7f09001e;
        public static final int Conn_SMS_IN=0x7f09001f;
        public static final int Conn_SMS_send_request_received_from_unapproved_sender=0x7f090020;
        public static final int Conn_TextMyMail_Help_Document=0x7f090021;
        public static final int Conn_TextMyMail_Report=0x7f090022;
        public static final int Email_arrived_from=0x7f090023;
        public static final int FAILED=0x7f090024;
        public static final int It_has=0x7f090025;
        public static final int MainService_APP_ACTIVITY_REPORT=0x7f090026;
        public static final int MainService_APP_ACTIVITY_REPORT_Ex_1=0x7f090027;
        public static final int MainService_APP_ACTIVITY_REPORT_Line_1=0x7f090028;
        public static final int MainService_APP_ACTIVITY_REPORT_Line_2=0x7f090029;
        public static final int MainService_APP_ACTIVITY_REPORT_Line_3=0x7f09002a;
        public static final int MainService_APP_CONTROLS=0x7f09002b;
        public static final int MainService_APP_CONTROLS_Line_1=0x7f09002c;
        public static final int MainService_APP_CONTROLS_Line_2=0x7f09002d;
        public static final int MainService_APP_DISCLAIMER=0x7f09002e;
        public static final int MainService_APP_DISCLAIMER_Line_1=0x7f09002f;
        public static final int MainService_APP_DISCLAIMER_Line_2=0x7f090030;
        public static final int MainService_APP_HELP=0x7f090031;
        public static final int MainService_APP_HELP_Ex_1=0x7f090032;
        public static final int MainService_APP_HELP_Line_1=0x7f090033;
        public static final int MainService_APP_HELP_Line_2=0x7f090034;
        public static final int MainService_APP_HELP_Line_3=0x7f090035;
        public static final int MainService_APP_SETTINGS_FORM=0x7f090036;
        public static final int MainService_APP_SETTINGS_FORM_Ex_1=0x7f090037;
        public static final int MainService_APP_SETTINGS_FORM_Line_1=0x7f090038;
        public static final int MainService_APP_SETTINGS_FORM_Line_10=0x7f090039;
        public static final int MainService_APP_SETTINGS_FORM_Line_2=0x7f09003a;
        public static final int MainService_APP_SETTINGS_FORM_Line_3=0x7f09003b;
        public static final int MainService_APP_SETTINGS_FORM_Line_4=0x7f09003c;
        public static final int MainService_APP_SETTINGS_FORM_Line_5=0x7f09003d;
        public static final int MainService_APP_SETTINGS_FORM_Line_6=0x7f09003e;
        public static final int MainService_APP_SETTINGS_FORM_Line_7=0x7f09003f;
        public static final int MainService_APP_SETTINGS_FORM_Line_8=0x7f090040;
        public static final int MainService_APP_SETTINGS_FORM_Line_9=0x7f090041;
        public static final int MainService_APP_USAGE=0x7f090042;
        public static final int MainService_APP_USAGE_Ex_1=0x7f090043;
        public static final int MainService_APP_USAGE_Ex_2=0x7f090044;
        public static final int MainService_APP_USAGE_Ex_3=0x7f090045;
        public static final int MainService_APP_USAGE_Ex_4=0x7f090046;
        public static final int MainService_APP_USAGE_Line_1=0x7f090047;
        public static final int MainService_APP_USAGE_Line_10=0x7f090048;
        public static final int MainService_APP_USAGE_Line_11=0x7f090049;
        public static final int MainService_APP_USAGE_Line_1a=0x7f09004a;
        public static final int MainService_APP_USAGE_Line_2=0x7f09004b;
        public static final int MainService_APP_USAGE_Line_3=0x7f09004c;
        public static final int MainService_APP_USAGE_Line_4=0x7f09004d;
        public static final int MainService_APP_USAGE_Line_5=0x7f09004e;
        public static final int MainService_APP_USAGE_Line_6=0x7f09004f;
        public static final int MainService_APP_USAGE_Line_7=0x7f090050;
        public static final int MainService_APP_USAGE_Line_8=0x7f090051;
        public static final int MainService_APP_USAGE_Line_8a=0x7f090052;
        public static final int MainService_APP_USAGE_Line_8b=0x7f090053;
        public static final int MainService_APP_USAGE_Line_8c=0x7f090054;
        public static final int MainService_APP_USAGE_Line_8d=0x7f090055;
        public static final int MainService_APP_USAGE_Line_9=0x7f090056;
        public static final int MainService_Ack_Number_Contact_Sending_Delivery=0x7f090057;
        public static final int MainService_Ack_The_following_SMS_message_was_sent=0x7f090058;
        public static final int MainService_Acknowledgement_from_TextMyMail=0x7f090059;
        public static final int MainService_An_SMS_has_been_sent=0x7f09005a;
        public static final int MainService_App_Team=0x7f09005b;
        public static final int MainService_App_Title=0x7f09005c;
        public static final int MainService_Connection_lost=0x7f09005d;
        public static final int MainService_Delivery_Report_for=0x7f09005e;
        public static final int MainService_Hi=0x7f09005f;
        public static final int MainService_Logged_in_to_Email_account=0x7f090060;
        public static final int MainService_Lost_Connection_to_Email_Acct=0x7f090061;
        public static final int MainService_NO_OP_error=0x7f090062;
        public static final int MainService_Report_Line1=0x7f090063;
        public static final int MainService_Report_Line2=0x7f090064;
        public static final int MainService_Report_Line3=0x7f090065;
        public static final int MainService_Report_Regards=0x7f090066;
        public static final int MainService_SMS_sent_Destination=0x7f090067;
        public static final int MainService_Sender=0x7f090068;
        public static final int MainService_This_is_an_automated_message_from_your_TextMyMail_App=0x7f090069;
        public static final int MainService_Timed_out_waiting_for_delivery_report=0x7f09006a;
        public static final int MainService_approved_senders=0x7f09006b;
        public static final int MainService_do_checks_error=0x7f09006c;
        public static final int MainService_held_up_error=0x7f09006d;
        public static final int MainService_remove_waiting=0x7f09006e;
        public static final int MainService_save_counters=0x7f09006f;
        public static final int MainService_save_held_up_emails=0x7f090070;
        public static final int MainService_save_settings=0x7f090071;
        public static final int MainService_send_expired_error=0x7f090072;
        public static final int MainService_store_waiting=0x7f090073;
        public static final int Main_Checking_connection=0x7f090074;
        public static final int Main_Initializing_please_wait=0x7f090075;
        public static final int Main_Logged_In=0x7f090076;
        public static final int Main_Logged_Out=0x7f090077;
        public static final int Main_Logging_in=0x7f090078;
        public static final int Main_Lost_network_connection=0x7f090079;
        public static final int Main_User_password_incorrect=0x7f09007a;
        public static final int SMS_Waiting_to_be_sent=0x7f09007b;
        public static final int SMSsentNotification=0x7f09007c;
        public static final int SUCCESS=0x7f09007d;
        public static final int SerBroadRx_Problem_has_occurred=0x7f09007e;
        public static final int SerBroadRx_SMS_Delivered=0x7f09007f;
        public static final int SerBroadRx_SMS_Received_Dest=0x7f090080;
        public static final int SerBroadRx_SMS_Received_Sender=0x7f090081;
        public static final int StatusIntro=0x7f090082;
        public static final int UseConvMode=0x7f090083;
        public static final int UseExclusiveMode=0x7f090084;
        public static final int accept=0x7f090085;
        public static final int action_settings=0x7f090086;
        public static final int action_sign_in_register=0x7f090087;
        public static final int action_sign_in_short=0x7f090088;
        public static final int ad_unit_id=0x7f090089;
        public static final int addEmailText=0x7f09008a;
        public static final int addEmailTextHint=0x7f09008b;
        public static final int app_name=0x7f09008c;
        public static final int btnAbortIntro=0x7f09008d;
        public static final int btnSetIntro=0x7f09008e;
        public static final int btnTextConfigure=0x7f09008f;
        public static final int btnViewWaiting=0x7f090090;
        public static final int chkKeepDataIntro=0x7f090091;
        public static final int close=0x7f090092;
        public static final int common_google_play_services_enable_button=0x7f090093;
        public static final int common_google_play_services_enable_text=0x7f090094;
        public static final int common_google_play_services_enable_title=0x7f090095;
        public static final int common_google_play_services_install_button=0x7f090096;
        public static final int common_google_play_services_install_text=0x7f090097;
        public static final int common_google_play_services_install_title=0x7f090098;
        public static final int common_google_play_services_notification_ticker=0x7f090099;
        public static final int common_google_play_services_unknown_issue=0x7f09009a;
        public static final int common_google_play_services_unsupported_text=0x7f09009b;
        public static final int common_google_play_services_update_button=0x7f09009c;
        public static final int common_google_play_services_update_text=0x7f09009d;
        public static final int common_google_play_services_update_title=0x7f09009e;
        public static final int common_google_play_services_updating_text=0x7f09009f;
        public static final int common_google_play_services_wear_update_text=0x7f0900a0;
        public static final int common_open_on_phone=0x7f0900a1;
        public static final int common_signin_button_text=0x7f0900a2;
        public static final int common_signin_button_text_long=0x7f0900a3;
        public static final int create_calendar_message=0x7f0900a4;
        public static final int create_calendar_title=0x7f0900a5;
        public static final int debug_menu_ad_information=0x7f0900a6;
        public static final int debug_menu_creative_preview=0x7f0900a7;
        public static final int debug_menu_title=0x7f0900a8;
        public static final int debug_menu_troubleshooting=0x7f0900a9;
        public static final int decline=0x7f0900aa;
        public static final int delEmail_Intro=0x7f0900ab;
        public static final int disconnect=0x7f0900ac;
        public static final int emailIntro=0x7f0900ad;
        public static final int emailReplyintro=0x7f0900ae;
        public static final int enableApprovedList=0x7f0900af;
        public static final int enableApprovedListHint=0x7f0900b0;
        public static final int error_field_required=0x7f0900b1;
        public static final int error_invalid_email=0x7f0900b2;
        public static final int error_invalid_password=0x7f0900b3;
        public static final int from=0x7f0900b4;
        public static final int help_about=0x7f0900b5;
        public static final int help_item_1=0x7f0900b6;
        public static final int help_item_2=0x7f0900b7;
        public static final int help_item_2a=0x7f0900b8;
        public static final int help_item_2b=0x7f0900b9;
        public static final int help_item_2c=0x7f0900ba;
        public static final int help_item_3=0x7f0900bb;
        public static final int help_item_4=0x7f0900bc;
        public static final int help_item_5=0x7f0900bd;
        public static final int help_item_5a=0x7f0900be;
        public static final int help_item_6=0x7f0900bf;
        public static final int help_item_7=0x7f0900c0;
        public static final int help_item_8=0x7f0900c1;
        public static final int invalidEmailEntry=0x7f0900c2;
        public static final int invalidPhoneEntry=0x7f0900c3;
        public static final int login=0x7f0900c4;
        public static final int login_progress_signing_in=0x7f0900c5;
        public static final int mailSentIntro=0x7f0900c6;
        public static final int mailWaitingIntro=0x7f0900c7;
        public static final int main_service_started=0x7f0900c8;
        public static final int main_service_stopped=0x7f0900c9;
        public static final int message=0x7f0900ca;
        public static final int msgsSentIntro=0x7f0900cb;
        public static final int noEmailEntry=0x7f0900cc;
        public static final int notifications_Intro=0x7f0900cd;
        public static final int part=0x7f0900ce;
        public static final int parts=0x7f0900cf;
        public static final int passphraseIntro=0x7f0900d0;
        public static final int privacy_link=0x7f0900d1;
        public static final int privacy_policy=0x7f0900d2;
        public static final int prompt_email=0x7f0900d3;
        public static final int prompt_password=0x7f0900d4;
        public static final int quickstart=0x7f0900d5;
        public static final int reconnect=0x7f0900d6;
        public static final int removeEmailText=0x7f0900d7;
        public static final int removeEmailTextHint=0x7f0900d8;
        public static final int reset_counters=0x7f0900d9;
        public static final int saveText=0x7f0900da;
        public static final int setIntro=0x7f0900db;
        public static final int sign_in_to_gmail=0x7f0900dc;
        public static final int status=0x7f0900dd;
        public static final int store_picture_message=0x7f0900de;
        public static final int store_picture_title=0x7f0900df;
        public static final int subject=0x7f0900e0;
        public static final int test_ad_unit_id=0x7f0900e1;
        public static final int title_activity_help_about=0x7f0900e2;
        public static final int title_activity_login=0x7f0900e3;
        public static final int title_activity_settings=0x7f0900e4;
        public static final int title_activity_view_waiting=0x7f0900e5;
        public static final int txtRemoveWaiting=0x7f0900e6;
        public static final int txtSwtchListen=0x7f0900e7;
        public static final int txtSwtchSMS=0x7f0900e8;
        public static final int version=0x7f0900e9;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int LoginFormContainer=0x7f0a0002;
        public static final int Theme_IAPTheme=0x7f0a0003;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a LoadingImageView.
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010004, 0x7f010006, 0x7f010007
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /** Attributes that can be used with a SignInButton.
           @see #SignInButton_buttonSize
           @see #SignInButton_colorScheme
           @see #SignInButton_scopeUris
         */
        public static final int[] SignInButton = {
            0x7f010003, 0x7f010005, 0x7f010008
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
