/*
 * Holds four pages of emoticons as paired static arrays, plus one extra list of tokens. Each page
 * is a drawable resource id array and a token string array in the same order, so position i in one
 * matches position i in the other. Every page has 23 emoticons followed by a delete entry at index
 * 23. A token is the drawable's resource name wrapped as "[EXP/name]", so an index found in one
 * array of a pair selects the matching entry in the other. The arrays are public, static and
 * mutable, so any edit must change both halves of a pair together.
 */
package com.stfalcon.chatkit.messages.expression;

import com.stfalcon.chatkit.R;

/**
 * Has no methods or instances; every member is a static array read directly by index.
 */
public class Expressions {

    /**
     * First page of drawable ids; index 23 is del_icon, which pairs with "DEL" at the same index
     * in expressionImgNames rather than with a bracketed token, so reading the last cell yields
     * the delete icon instead of an emoticon.
     */
    public static int[] expressionImgs = new int[]{
            R.drawable.aa_keai,
            R.drawable.ab_haha,
            R.drawable.ac_xixi,
            R.drawable.ad_xiaoku,
            R.drawable.ae_sikao,
            R.drawable.af_numa,
            R.drawable.ag_xu,
            R.drawable.ah_guzhang,
            R.drawable.ai_zuohengheng,
            R.drawable.aj_youhengheng,
            R.drawable.ak_qinqin,
            R.drawable.al_yiwen,
            R.drawable.am_baibai,
            R.drawable.an_hehe,
            R.drawable.ao_yinxian,
            R.drawable.ap_haixiu,
            R.drawable.aq_jiyan,
            R.drawable.ar_dalian,
            R.drawable.as_nu,
            R.drawable.at_lei,
            R.drawable.ba_bishi,
            R.drawable.bb_chanzui,
            R.drawable.bc_chijing,
            R.drawable.del_icon
    };
    /**
     * Tokens for the first page, in the same order as expressionImgs: for example index 1 holds
     * "[EXP/ab_haha]" and expressionImgs[1] is R.drawable.ab_haha. The bare "DEL" at index 23
     * lacks the "[EXP/" prefix that every other entry has.
     */
    public static String[] expressionImgNames = new String[]{
            "[EXP/aa_keai]",
            "[EXP/ab_haha]",
            "[EXP/ac_xixi]",
            "[EXP/ad_xiaoku]",
            "[EXP/ae_sikao]",
            "[EXP/af_numa]",
            "[EXP/ag_xu]",
            "[EXP/ah_guzhang]",
            "[EXP/ai_zuohengheng]",
            "[EXP/aj_youhengheng]",
            "[EXP/ak_qinqin]",
            "[EXP/al_yiwen]",
            "[EXP/am_baibai]",
            "[EXP/an_hehe]",
            "[EXP/ao_yinxian]",
            "[EXP/ap_haixiu]",
            "[EXP/aq_jiyan]",
            "[EXP/ar_dalian]",
            "[EXP/as_nu]",
            "[EXP/at_lei]",
            "[EXP/ba_bishi]",
            "[EXP/bb_chanzui]",
            "[EXP/bc_chijing]",
            "DEL"
    };

    /**
     * Second page of drawable ids, with name prefixes running from bd to cf; it ends with del_icon
     * again, so each page carries its own delete entry.
     */
    public static int[] expressionImgs1 = new int[]{
            R.drawable.bd_dahaqi,
            R.drawable.be_beishang,
            R.drawable.bf_bizui,
            R.drawable.bg_ding,
            R.drawable.bh_ganmao,
            R.drawable.bi_han,
            R.drawable.bj_aini,
            R.drawable.bk_heixian,
            R.drawable.bl_heng,
            R.drawable.bm_huaxin,
            R.drawable.bn_kelian,
            R.drawable.bo_ku,
            R.drawable.bp_kun,
            R.drawable.bq_landelini,
            R.drawable.br_qian,
            R.drawable.bs_shayan,
            R.drawable.bt_shengbing,
            R.drawable.ca_shiwang,
            R.drawable.cb_shuijiao,
            R.drawable.cc_zhuakuang,
            R.drawable.cd_taikaixin,
            R.drawable.ce_touxiao,
            R.drawable.cf_tu,
            R.drawable.del_icon
    };
    /**
     * Tokens for the second page, aligned with expressionImgs1; adding or removing a name here
     * without the matching drawable shifts every later index out of step.
     */
    public static String[] expressionImgNames1 = new String[]{
            "[EXP/bd_dahaqi]",
            "[EXP/be_beishang]",
            "[EXP/bf_bizui]",
            "[EXP/bg_ding]",
            "[EXP/bh_ganmao]",
            "[EXP/bi_han]",
            "[EXP/bj_aini]",
            "[EXP/bk_heixian]",
            "[EXP/bl_heng]",
            "[EXP/bm_huaxin]",
            "[EXP/bn_kelian]",
            "[EXP/bo_ku]",
            "[EXP/bp_kun]",
            "[EXP/bq_landelini]",
            "[EXP/br_qian]",
            "[EXP/bs_shayan]",
            "[EXP/bt_shengbing]",
            "[EXP/ca_shiwang]",
            "[EXP/cb_shuijiao]",
            "[EXP/cc_zhuakuang]",
            "[EXP/cd_taikaixin]",
            "[EXP/ce_touxiao]",
            "[EXP/cf_tu]",
            "DEL"
    };

    /**
     * Third page of drawable ids; the blank line before del_icon is only layout, and the array
     * still holds 23 emoticons then the delete icon at index 23.
     */
    public static int[] expressionImgs2 = new int[]{
            R.drawable.cg_wabishi,
            R.drawable.ch_weiqu,
            R.drawable.ci_yun,
            R.drawable.cj_shuai,
            R.drawable.ck_doge,
            R.drawable.cl_miao,
            R.drawable.cm_xiongmao,
            R.drawable.cn_tuzi,
            R.drawable.co_zhutou,
            R.drawable.cp_shenshou,
            R.drawable.cq_nanhaier,
            R.drawable.cr_nvhaier,
            R.drawable.cs_feizao,
            R.drawable.ct_aoteman,
            R.drawable.da_geili,
            R.drawable.db_jiong,
            R.drawable.dc_meng,
            R.drawable.dd_shenma,
            R.drawable.de_weiwu,
            R.drawable.df_xi,
            R.drawable.dg_zhi,
            R.drawable.dh_buyao,
            R.drawable.di_good,

            R.drawable.del_icon
    };
    /**
     * Tokens for the third page, aligned with expressionImgs2, with "DEL" again at index 23 to
     * match del_icon.
     */
    public static String[] expressionImgNames2 = new String[]{
            "[EXP/cg_wabishi]",
            "[EXP/ch_weiqu]",
            "[EXP/ci_yun]",
            "[EXP/cj_shuai]",
            "[EXP/ck_doge]",
            "[EXP/cl_miao]",
            "[EXP/cm_xiongmao]",
            "[EXP/cn_tuzi]",
            "[EXP/co_zhutou]",
            "[EXP/cp_shenshou]",
            "[EXP/cq_nanhaier]",
            "[EXP/cr_nvhaier]",
            "[EXP/cs_feizao]",
            "[EXP/ct_aoteman]",
            "[EXP/da_geili]",
            "[EXP/db_jiong]",
            "[EXP/dc_meng]",
            "[EXP/dd_shenma]",
            "[EXP/de_weiwu]",
            "[EXP/df_xi]",
            "[EXP/dg_zhi]",
            "[EXP/dh_buyao]",
            "[EXP/di_good]",

            "DEL"
    };
    /**
     * Fourth page of drawable ids; dj_haha here is a separate resource from ab_haha on the first
     * page, so its token "[EXP/dj_haha]" differs too.
     */
    public static int[] expressionImgs3 = new int[]{
            R.drawable.dj_haha,
            R.drawable.dk_lai,
            R.drawable.dl_ok,
            R.drawable.dm_ruo,
            R.drawable.dn_woshou,
            R.drawable.do_ye,
            R.drawable.dp_zan,
            R.drawable.dq_zuoyi,
            R.drawable.dr_shangxin,
            R.drawable.ds_xin,
            R.drawable.dt_dangao,
            R.drawable.ea_feiji,
            R.drawable.eb_ganbei,
            R.drawable.ec_huatong,
            R.drawable.ed_lazhu,
            R.drawable.ee_liwu,
            R.drawable.ef_lvsidai,
            R.drawable.eg_weibo,
            R.drawable.eh_weiguan,
            R.drawable.ei_yinyue,
            R.drawable.ej_zhaoxiangji,
            R.drawable.ek_zhong,
            R.drawable.el_weifeng,
            R.drawable.del_icon
    };
    /**
     * Tokens for the fourth page, aligned with expressionImgs3; the two-letter prefixes run from
     * dj to el, keeping every token distinct across all four pages.
     */
    public static String[] expressionImgNames3 = new String[]{
            "[EXP/dj_haha]",
            "[EXP/dk_lai]",
            "[EXP/dl_ok]",
            "[EXP/dm_ruo]",
            "[EXP/dn_woshou]",
            "[EXP/do_ye]",
            "[EXP/dp_zan]",
            "[EXP/dq_zuoyi]",
            "[EXP/dr_shangxin]",
            "[EXP/ds_xin]",
            "[EXP/dt_dangao]",
            "[EXP/ea_feiji]",
            "[EXP/eb_ganbei]",
            "[EXP/ec_huatong]",
            "[EXP/ed_lazhu]",
            "[EXP/ee_liwu]",
            "[EXP/ef_lvsidai]",
            "[EXP/eg_weibo]",
            "[EXP/eh_weiguan]",
            "[EXP/ei_yinyue]",
            "[EXP/ej_zhaoxiangji]",
            "[EXP/ek_zhong]",
            "[EXP/el_weifeng]",

            "DEL"
    };

    /**
     * Twelve tokens, "[EXP/g024]" through "[EXP/g035]"; the trailing comma adds no element. There
     * is no paired drawable array in this class and no "DEL" entry, so these tokens have no image
     * id to look up by index here.
     */
    public static String[] expressionImgNamesGif2 = new String[]{
        "[EXP/g024]","[EXP/g025]","[EXP/g026]","[EXP/g027]",
        "[EXP/g028]","[EXP/g029]","[EXP/g030]","[EXP/g031]",
        "[EXP/g032]","[EXP/g033]","[EXP/g034]","[EXP/g035]",
    };
}
