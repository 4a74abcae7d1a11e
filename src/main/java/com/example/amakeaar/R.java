package com.example.amakeaar;

public final class R {
    public static final class anim {
        public static int cw_common_tips_in_anim=tech.belnevex.core.R.anim.cw_common_tips_in_anim;
        public static int cw_common_tips_out_anim=tech.belnevex.core.R.anim.cw_common_tips_out_anim;
        public static int cw_dialog_anim_bottom2top_in=tech.belnevex.core.R.anim.cw_dialog_anim_bottom2top_in;
        public static int cw_dialog_anim_bottom2top_out=tech.belnevex.core.R.anim.cw_dialog_anim_bottom2top_out;
        public static int cw_dialog_anim_fade_in=tech.belnevex.core.R.anim.cw_dialog_anim_fade_in;
        public static int cw_dialog_anim_fade_out=tech.belnevex.core.R.anim.cw_dialog_anim_fade_out;
        public static int cw_dialog_anim_scale_in=tech.belnevex.core.R.anim.cw_dialog_anim_scale_in;
        public static int cw_dialog_anim_scale_out=tech.belnevex.core.R.anim.cw_dialog_anim_scale_out;
        public static int cw_dialog_anim_top2bottom_in=tech.belnevex.core.R.anim.cw_dialog_anim_top2bottom_in;
        public static int cw_dialog_anim_top2bottom_out=tech.belnevex.core.R.anim.cw_dialog_anim_top2bottom_out;
    }
    public static final class attr {
        public static int cwAutoFocus=tech.belnevex.core.R.attr.cwAutoFocus;
        public static int cwBorderColor=tech.belnevex.core.R.attr.cwBorderColor;
        public static int cwBorderWidth=tech.belnevex.core.R.attr.cwBorderWidth;
        public static int cwCircleColor=tech.belnevex.core.R.attr.cwCircleColor;
        public static int cwDynamicsRingEndColor=tech.belnevex.core.R.attr.cwDynamicsRingEndColor;
        public static int cwDynamicsRingStartColor=tech.belnevex.core.R.attr.cwDynamicsRingStartColor;
        public static int cwFacing=tech.belnevex.core.R.attr.cwFacing;
        public static int cwFlash=tech.belnevex.core.R.attr.cwFlash;
        public static int cwPreviewSize=tech.belnevex.core.R.attr.cwPreviewSize;
        public static int cwRingEndAngle=tech.belnevex.core.R.attr.cwRingEndAngle;
        public static int cwRingOffset=tech.belnevex.core.R.attr.cwRingOffset;
        public static int cwRingStartAngle=tech.belnevex.core.R.attr.cwRingStartAngle;
        public static int cwRingWidth=tech.belnevex.core.R.attr.cwRingWidth;
        public static int cwShowDynamicsRing=tech.belnevex.core.R.attr.cwShowDynamicsRing;
        public static int cwShowInnerCircle=tech.belnevex.core.R.attr.cwShowInnerCircle;
        public static int cwShowOuterCircle=tech.belnevex.core.R.attr.cwShowOuterCircle;
        public static int cwShowStaticRing=tech.belnevex.core.R.attr.cwShowStaticRing;
        public static int cwShowText=tech.belnevex.core.R.attr.cwShowText;
        public static int cwShowTickMarks=tech.belnevex.core.R.attr.cwShowTickMarks;
        public static int cwStaticRingEndColor=tech.belnevex.core.R.attr.cwStaticRingEndColor;
        public static int cwStaticRingStartColor=tech.belnevex.core.R.attr.cwStaticRingStartColor;
        public static int cwTextBackground=tech.belnevex.core.R.attr.cwTextBackground;
        public static int cwTextColor=tech.belnevex.core.R.attr.cwTextColor;
        public static int cwTickMarksColor=tech.belnevex.core.R.attr.cwTickMarksColor;
        public static int cwTickMarksColor2=tech.belnevex.core.R.attr.cwTickMarksColor2;
        public static int cwTickMarksCount=tech.belnevex.core.R.attr.cwTickMarksCount;
        public static int cwTickMarksLength=tech.belnevex.core.R.attr.cwTickMarksLength;
    }
    public static final class color {
        public static int cw_background_dark=tech.belnevex.core.R.color.cw_background_dark;
        public static int cw_background_light=tech.belnevex.core.R.color.cw_background_light;
        public static int cw_black=tech.belnevex.core.R.color.cw_black;
        public static int cw_green_44d7b6=tech.belnevex.core.R.color.cw_green_44d7b6;
        public static int cw_grey_A0A0A0=tech.belnevex.core.R.color.cw_grey_A0A0A0;
        public static int cw_grey_E6E6E6=tech.belnevex.core.R.color.cw_grey_E6E6E6;
        public static int cw_guide=tech.belnevex.core.R.color.cw_guide;
        public static int cw_red=tech.belnevex.core.R.color.cw_red;
        public static int cw_red_70f44e58=tech.belnevex.core.R.color.cw_red_70f44e58;
        public static int cw_red_F44E58=tech.belnevex.core.R.color.cw_red_F44E58;
        public static int cw_red_fff44e58=tech.belnevex.core.R.color.cw_red_fff44e58;
        public static int cw_white=tech.belnevex.core.R.color.cw_white;
        public static int face_result_fail=tech.belnevex.core.R.color.face_result_fail;
        public static int face_result_ok=tech.belnevex.core.R.color.face_result_ok;
        public static int kprogresshud_default_color=tech.belnevex.core.R.color.kprogresshud_default_color;
        public static int kprogresshud_grey_color=tech.belnevex.core.R.color.kprogresshud_grey_color;
    }
    public static final class drawable {
        public static int lansatec_progresshud_spinner=tech.belnevex.core.R.drawable.lansatec_progresshud_spinner;
        public static int cw_action_bar_back=tech.belnevex.core.R.drawable.cw_action_bar_back;
        public static int cw_dialog_shape_red=tech.belnevex.core.R.drawable.cw_dialog_shape_red;
        public static int cw_dialog_shape_white=tech.belnevex.core.R.drawable.cw_dialog_shape_white;
        public static int cw_live_eye=tech.belnevex.core.R.drawable.cw_live_eye;
        public static int cw_live_eye_anim=tech.belnevex.core.R.drawable.cw_live_eye_anim;
        public static int cw_live_front_result_fail=tech.belnevex.core.R.drawable.cw_live_front_result_fail;
        public static int cw_live_front_result_success=tech.belnevex.core.R.drawable.cw_live_front_result_success;
        public static int cw_live_guide=tech.belnevex.core.R.drawable.cw_live_guide;
        public static int cw_live_head=tech.belnevex.core.R.drawable.cw_live_head;
        public static int cw_live_head_left=tech.belnevex.core.R.drawable.cw_live_head_left;
        public static int cw_live_head_left_anim=tech.belnevex.core.R.drawable.cw_live_head_left_anim;
        public static int cw_live_head_right=tech.belnevex.core.R.drawable.cw_live_head_right;
        public static int cw_live_head_right_anim=tech.belnevex.core.R.drawable.cw_live_head_right_anim;
        public static int cw_live_mask=tech.belnevex.core.R.drawable.cw_live_mask;
        public static int cw_live_mouth=tech.belnevex.core.R.drawable.cw_live_mouth;
        public static int cw_live_mouth_anim=tech.belnevex.core.R.drawable.cw_live_mouth_anim;
        public static int cw_live_server_result_fail=tech.belnevex.core.R.drawable.cw_live_server_result_fail;
        public static int cw_live_server_result_success=tech.belnevex.core.R.drawable.cw_live_server_result_success;
        public static int cw_maocao_idcard_ocr_back=tech.belnevex.core.R.drawable.cw_maocao_idcard_ocr_back;
        public static int cw_ocr_bank_card_change=tech.belnevex.core.R.drawable.cw_ocr_bank_card_change;
        public static int cw_ocr_id_card_mask_back=tech.belnevex.core.R.drawable.cw_ocr_id_card_mask_back;
        public static int cw_ocr_id_card_mask_back_hor=tech.belnevex.core.R.drawable.cw_ocr_id_card_mask_back_hor;
        public static int cw_ocr_id_card_mask_front=tech.belnevex.core.R.drawable.cw_ocr_id_card_mask_front;
        public static int cw_ocr_id_card_mask_front_hor=tech.belnevex.core.R.drawable.cw_ocr_id_card_mask_front_hor;
    }
    public static final class dimen {
        public static int BiggerTextSize=tech.belnevex.core.R.dimen.BiggerTextSize;
        public static int InputEditTextMinHeight=tech.belnevex.core.R.dimen.InputEditTextMinHeight;
        public static int MiddleTextSize=tech.belnevex.core.R.dimen.MiddleTextSize;
        public static int NormalPadding=tech.belnevex.core.R.dimen.NormalPadding;
        public static int NormalTextSize=tech.belnevex.core.R.dimen.NormalTextSize;
        public static int OneDPPadding=tech.belnevex.core.R.dimen.OneDPPadding;
        public static int SmallListHeight=tech.belnevex.core.R.dimen.SmallListHeight;
        public static int SmallTextSize=tech.belnevex.core.R.dimen.SmallTextSize;
    }
    public static final class id {
        public static int activity_live_server=tech.belnevex.core.R.id.activity_live_server;
        public static int background=tech.belnevex.core.R.id.background;
        public static int container=tech.belnevex.core.R.id.container;
        public static int cwActionBar=tech.belnevex.core.R.id.cwActionBar;
        public static int cwAuto=tech.belnevex.core.R.id.cwAuto;
        public static int cwBack=tech.belnevex.core.R.id.cwBack;
        public static int cwFragmentLayout=tech.belnevex.core.R.id.cwFragmentLayout;
        public static int cwFront=tech.belnevex.core.R.id.cwFront;
        public static int cwOff=tech.belnevex.core.R.id.cwOff;
        public static int cwOn=tech.belnevex.core.R.id.cwOn;
        public static int cw_action_bar=tech.belnevex.core.R.id.cw_action_bar;
        public static int cw_action_bar_left_image=tech.belnevex.core.R.id.cw_action_bar_left_image;
        public static int cw_action_bar_right_image=tech.belnevex.core.R.id.cw_action_bar_right_image;
        public static int cw_action_bar_right_text=tech.belnevex.core.R.id.cw_action_bar_right_text;
        public static int cw_action_bar_title=tech.belnevex.core.R.id.cw_action_bar_title;
        public static int cw_cancel=tech.belnevex.core.R.id.cw_cancel;
        public static int cw_live_bottom_layout=tech.belnevex.core.R.id.cw_live_bottom_layout;
        public static int cw_live_mask_view=tech.belnevex.core.R.id.cw_live_mask_view;
        public static int cw_live_preview_view=tech.belnevex.core.R.id.cw_live_preview_view;
        public static int cw_live_result_back=tech.belnevex.core.R.id.cw_live_result_back;
        public static int cw_live_result_image=tech.belnevex.core.R.id.cw_live_result_image;
        public static int cw_live_result_pass=tech.belnevex.core.R.id.cw_live_result_pass;
        public static int cw_live_result_progress=tech.belnevex.core.R.id.cw_live_result_progress;
        public static int cw_live_result_restar=tech.belnevex.core.R.id.cw_live_result_restar;
        public static int cw_live_result_text=tech.belnevex.core.R.id.cw_live_result_text;
        public static int cw_live_result_title=tech.belnevex.core.R.id.cw_live_result_title;
        public static int cw_live_timeout_progress=tech.belnevex.core.R.id.cw_live_timeout_progress;
        public static int cw_live_tips_imageswitch=tech.belnevex.core.R.id.cw_live_tips_imageswitch;
        public static int cw_live_tips_textswitcher=tech.belnevex.core.R.id.cw_live_tips_textswitcher;
        public static int cw_macao_ocr_back=tech.belnevex.core.R.id.cw_macao_ocr_back;
        public static int cw_ocr_back_landscape=tech.belnevex.core.R.id.cw_ocr_back_landscape;
        public static int cw_ocr_back_portrait=tech.belnevex.core.R.id.cw_ocr_back_portrait;
        public static int cw_ocr_change_card_type=tech.belnevex.core.R.id.cw_ocr_change_card_type;
        public static int cw_ocr_maskview=tech.belnevex.core.R.id.cw_ocr_maskview;
        public static int cw_ocr_preview=tech.belnevex.core.R.id.cw_ocr_preview;
        public static int cw_pass=tech.belnevex.core.R.id.cw_pass;
        public static int cw_start_live_button=tech.belnevex.core.R.id.cw_start_live_button;
        public static int details_label=tech.belnevex.core.R.id.details_label;
        public static int label=tech.belnevex.core.R.id.label;
    }
    public static final class integer {
        public static int new_live_action_anim_duration=tech.belnevex.core.R.integer.new_live_action_anim_duration;
        public static int old_live_action_anim_duration=tech.belnevex.core.R.integer.old_live_action_anim_duration;
    }
    public static final class layout {
        public static int activity_cw_live=tech.belnevex.core.R.layout.activity_cw_live;
        public static int activity_cw_macao_idcard_ocr=tech.belnevex.core.R.layout.activity_cw_macao_idcard_ocr;
        public static int cw_actionbar_layout=tech.belnevex.core.R.layout.cw_actionbar_layout;
        public static int cw_progresshud_layout=tech.belnevex.core.R.layout.cw_progresshud_layout;
        public static int dialog_cw_premission=tech.belnevex.core.R.layout.dialog_cw_premission;
        public static int fragment_cw_live=tech.belnevex.core.R.layout.fragment_cw_live;
        public static int fragment_cw_live_front_result=tech.belnevex.core.R.layout.fragment_cw_live_front_result;
        public static int fragment_cw_live_server_result=tech.belnevex.core.R.layout.fragment_cw_live_server_result;
        public static int fragment_cw_live_start=tech.belnevex.core.R.layout.fragment_cw_live_start;
        public static int fragment_cw_ocr=tech.belnevex.core.R.layout.fragment_cw_ocr;
    }
    public static final class raw {
        public static int lansatec_again=tech.belnevex.core.R.raw.lansatec_again;
        public static int lansatec_failed=tech.belnevex.core.R.raw.lansatec_failed;
        public static int lansatec_failed_timeout=tech.belnevex.core.R.raw.lansatec_failed_timeout;
        public static int lansatec_good=tech.belnevex.core.R.raw.lansatec_good;
        public static int lansatec_live_eye=tech.belnevex.core.R.raw.lansatec_live_eye;
        public static int lansatec_live_left=tech.belnevex.core.R.raw.lansatec_live_left;
        public static int lansatec_live_mouth=tech.belnevex.core.R.raw.lansatec_live_mouth;
        public static int lansatec_live_right=tech.belnevex.core.R.raw.lansatec_live_right;
        public static int lansatec_main=tech.belnevex.core.R.raw.lansatec_main;
        public static int lansatec_net_fail=tech.belnevex.core.R.raw.lansatec_net_fail;
        public static int lansatec_open_widely=tech.belnevex.core.R.raw.lansatec_open_widely;
        public static int lansatec_success=tech.belnevex.core.R.raw.lansatec_success;
        public static int lansatec_verfy_fail=tech.belnevex.core.R.raw.lansatec_verfy_fail;
    }
    public static final class string {
        public static int cw_live_action_blink_eye=tech.belnevex.core.R.string.cw_live_action_blink_eye;
        public static int cw_live_action_head_left=tech.belnevex.core.R.string.cw_live_action_head_left;
        public static int cw_live_action_head_right=tech.belnevex.core.R.string.cw_live_action_head_right;
        public static int cw_live_action_open_mouth=tech.belnevex.core.R.string.cw_live_action_open_mouth;
        public static int cw_live_action_ready=tech.belnevex.core.R.string.cw_live_action_ready;
        public static int cw_live_result_action_not_standard=tech.belnevex.core.R.string.cw_live_result_action_not_standard;
        public static int cw_live_result_back=tech.belnevex.core.R.string.cw_live_result_back;
        public static int cw_live_result_fail=tech.belnevex.core.R.string.cw_live_result_fail;
        public static int cw_live_result_front_success=tech.belnevex.core.R.string.cw_live_result_front_success;
        public static int cw_live_result_init_err=tech.belnevex.core.R.string.cw_live_result_init_err;
        public static int cw_live_result_network_err=tech.belnevex.core.R.string.cw_live_result_network_err;
        public static int cw_live_result_ok=tech.belnevex.core.R.string.cw_live_result_ok;
        public static int cw_live_result_retry=tech.belnevex.core.R.string.cw_live_result_retry;
        public static int cw_live_result_server_fail=tech.belnevex.core.R.string.cw_live_result_server_fail;
        public static int cw_live_result_server_success=tech.belnevex.core.R.string.cw_live_result_server_success;
        public static int cw_live_result_success=tech.belnevex.core.R.string.cw_live_result_success;
        public static int cw_live_result_success_thanks=tech.belnevex.core.R.string.cw_live_result_success_thanks;
        public static int cw_live_result_timeout=tech.belnevex.core.R.string.cw_live_result_timeout;
        public static int cw_live_start_tips_01=tech.belnevex.core.R.string.cw_live_start_tips_01;
        public static int cw_live_start_tips_02=tech.belnevex.core.R.string.cw_live_start_tips_02;
        public static int cw_live_start_tips_03=tech.belnevex.core.R.string.cw_live_start_tips_03;
        public static int cw_live_tips_balck_glass=tech.belnevex.core.R.string.cw_live_tips_balck_glass;
        public static int cw_live_tips_front_live=tech.belnevex.core.R.string.cw_live_tips_front_live;
        public static int cw_live_tips_mask=tech.belnevex.core.R.string.cw_live_tips_mask;
        public static int cw_live_tips_not_center=tech.belnevex.core.R.string.cw_live_tips_not_center;
        public static int cw_live_tips_not_stable=tech.belnevex.core.R.string.cw_live_tips_not_stable;
        public static int cw_live_tips_occlusion=tech.belnevex.core.R.string.cw_live_tips_occlusion;
        public static int cw_live_tips_server_live=tech.belnevex.core.R.string.cw_live_tips_server_live;
        public static int cw_live_tips_too_bright=tech.belnevex.core.R.string.cw_live_tips_too_bright;
        public static int cw_live_tips_too_close=tech.belnevex.core.R.string.cw_live_tips_too_close;
        public static int cw_live_tips_too_dark=tech.belnevex.core.R.string.cw_live_tips_too_dark;
        public static int cw_live_tips_too_far=tech.belnevex.core.R.string.cw_live_tips_too_far;
        public static int cw_live_title=tech.belnevex.core.R.string.cw_live_title;
        public static int cw_live_unsafe_environment=tech.belnevex.core.R.string.cw_live_unsafe_environment;
        public static int cw_ocr_back=tech.belnevex.core.R.string.cw_ocr_back;
        public static int cw_ocr_bankcard_hor_bottom_tips=tech.belnevex.core.R.string.cw_ocr_bankcard_hor_bottom_tips;
        public static int cw_ocr_bankcard_hor_top_tips=tech.belnevex.core.R.string.cw_ocr_bankcard_hor_top_tips;
        public static int cw_ocr_bankcard_ver_bottom_tips=tech.belnevex.core.R.string.cw_ocr_bankcard_ver_bottom_tips;
        public static int cw_ocr_bankcard_ver_top_tips=tech.belnevex.core.R.string.cw_ocr_bankcard_ver_top_tips;
        public static int cw_ocr_idcard_back_bottom_tips=tech.belnevex.core.R.string.cw_ocr_idcard_back_bottom_tips;
        public static int cw_ocr_idcard_back_top_tips=tech.belnevex.core.R.string.cw_ocr_idcard_back_top_tips;
        public static int cw_ocr_idcard_front_bottom_tips=tech.belnevex.core.R.string.cw_ocr_idcard_front_bottom_tips;
        public static int cw_ocr_idcard_front_top_tips=tech.belnevex.core.R.string.cw_ocr_idcard_front_top_tips;
        public static int cw_ocr_macao_idcard_front_top_tips=tech.belnevex.core.R.string.cw_ocr_macao_idcard_front_top_tips;
    }
    public static final class style {
        public static int bigText=tech.belnevex.core.R.style.bigText;
        public static int bigTextwhite=tech.belnevex.core.R.style.bigTextwhite;
        public static int cw_dialog_anim_alpha=tech.belnevex.core.R.style.cw_dialog_anim_alpha;
        public static int cw_dialog_anim_bottom2top=tech.belnevex.core.R.style.cw_dialog_anim_bottom2top;
        public static int cw_dialog_anim_scale=tech.belnevex.core.R.style.cw_dialog_anim_scale;
        public static int cw_dialog_anim_top2bottom=tech.belnevex.core.R.style.cw_dialog_anim_top2bottom;
        public static int middleText=tech.belnevex.core.R.style.middleText;
        public static int middleTextwhite=tech.belnevex.core.R.style.middleTextwhite;
        public static int normalText=tech.belnevex.core.R.style.normalText;
        public static int normalTextwhite=tech.belnevex.core.R.style.normalTextwhite;
        public static int smallText=tech.belnevex.core.R.style.smallText;
        public static int smallTexttwhite=tech.belnevex.core.R.style.smallTexttwhite;
    }
    public static final class styleable {
        public static int[] CwCameraView=tech.belnevex.core.R.styleable.CwCameraView;
        public static int CwCameraView_cwAutoFocus=tech.belnevex.core.R.styleable.CwCameraView_cwAutoFocus;
        public static int CwCameraView_cwFacing=tech.belnevex.core.R.styleable.CwCameraView_cwFacing;
        public static int CwCameraView_cwFlash=tech.belnevex.core.R.styleable.CwCameraView_cwFlash;
        public static int CwCameraView_cwPreviewSize=tech.belnevex.core.R.styleable.CwCameraView_cwPreviewSize;
        public static int[] NewLiveMaskView=tech.belnevex.core.R.styleable.NewLiveMaskView;
        public static int NewLiveMaskView_cwCircleColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwCircleColor;
        public static int NewLiveMaskView_cwDynamicsRingEndColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwDynamicsRingEndColor;
        public static int NewLiveMaskView_cwDynamicsRingStartColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwDynamicsRingStartColor;
        public static int NewLiveMaskView_cwRingEndAngle=tech.belnevex.core.R.styleable.NewLiveMaskView_cwRingEndAngle;
        public static int NewLiveMaskView_cwRingOffset=tech.belnevex.core.R.styleable.NewLiveMaskView_cwRingOffset;
        public static int NewLiveMaskView_cwRingStartAngle=tech.belnevex.core.R.styleable.NewLiveMaskView_cwRingStartAngle;
        public static int NewLiveMaskView_cwRingWidth=tech.belnevex.core.R.styleable.NewLiveMaskView_cwRingWidth;
        public static int NewLiveMaskView_cwShowDynamicsRing=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowDynamicsRing;
        public static int NewLiveMaskView_cwShowInnerCircle=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowInnerCircle;
        public static int NewLiveMaskView_cwShowOuterCircle=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowOuterCircle;
        public static int NewLiveMaskView_cwShowStaticRing=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowStaticRing;
        public static int NewLiveMaskView_cwShowText=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowText;
        public static int NewLiveMaskView_cwShowTickMarks=tech.belnevex.core.R.styleable.NewLiveMaskView_cwShowTickMarks;
        public static int NewLiveMaskView_cwStaticRingEndColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwStaticRingEndColor;
        public static int NewLiveMaskView_cwStaticRingStartColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwStaticRingStartColor;
        public static int NewLiveMaskView_cwTextBackground=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTextBackground;
        public static int NewLiveMaskView_cwTextColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTextColor;
        public static int NewLiveMaskView_cwTickMarksColor=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTickMarksColor;
        public static int NewLiveMaskView_cwTickMarksColor2=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTickMarksColor2;
        public static int NewLiveMaskView_cwTickMarksCount=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTickMarksCount;
        public static int NewLiveMaskView_cwTickMarksLength=tech.belnevex.core.R.styleable.NewLiveMaskView_cwTickMarksLength;
        public static int[] RoundImageView=tech.belnevex.core.R.styleable.RoundImageView;
        public static int RoundImageView_cwBorderColor=tech.belnevex.core.R.styleable.RoundImageView_cwBorderColor;
        public static int RoundImageView_cwBorderWidth=tech.belnevex.core.R.styleable.RoundImageView_cwBorderWidth;
    }
}
