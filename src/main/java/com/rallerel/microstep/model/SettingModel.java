/*
 * Parses server settings into one object: initial and gained coin amounts, limits and rewards for
 * guessing and for the comparison quiz, the PK cost and timings, and the offset between the local
 * and server clocks. Every key is read from the top level of the given object. The guess limit
 * arrives in minutes and the other durations in seconds; all are stored in milliseconds. The start
 * and end marks of guessing and comparison are kept as raw ints. The clock offset uses the local
 * time at the moment parse runs, so any delay between receiving the response and parsing it adds
 * to the offset.
 */
package com.rallerel.microstep.model;

import org.json.JSONObject;

public class SettingModel {
    //初始赠送乐币
    public int initGold;
    public int gainGold;
    /**
     * The initializers of gainRate, compareCount and compareAddgold hold only for instances not
     * built by parse, which writes 0 when those keys are missing.
     */
    public int gainRate = 200;

	/*"guess": {
                  "guess_starttime": "1432599866",
                  "guess_endtime": "1432779871",
                  "guess_count": "5",
                  "guess_gold": "10",
                  "guess_addgold": "8",
                  "guess_lostgold": "-5",
                  "guess_limittime": "30"
              },*/
    public int guessStarttime, guessEndtime, guessCount, guessGold, guessLostgold, guessAddgold;
    //关闭竞猜的时间 ms
    public long guessLimittime;
	/*"compare": {
                  "compare_starttime": "1432599866",
                  "compare_endtime": "1432779871",
                  "compare_count": "5",
                  "compare_gold": "10",
                  "compare_addgold": "8",
                  "compare_lostgold": "-5"
              }*/
    public int compareStarttime;
    public int compareEndtime;
    public int compareCount = 10;
    public int compareGold;
    public int compareLostgold;
    public int compareAddgold = 50;
    //PK消耗乐币
    public int pkCostCoin;

    //准备时间&对战时间
    public long pkTime;
    public long pkDuringTime;

    //系统和本地时间差
    public long systemDiffTime;

    //	"gain": {
//                  "gain_gold": 100,
//                  "gain_rate": 20
//              },

    public static SettingModel parse(JSONObject jData){
        SettingModel settingModel = new SettingModel();
        {   /***************初始化赠送乐币*************/
            settingModel.initGold = jData.optInt("init_gold",0);
            settingModel.gainGold = jData.optInt("gain_gold",0);
            settingModel.gainRate = jData.optInt("gain_rate",0);
        }

        {   /***************竞猜参数*************/
//            "guess_starttime": "1432599866",
//                    "guess_endtime": "1432779871",
//                    "guess_count": "5",
//                    "guess_gold": "10",
//                    "guess_addgold": "8",
//                    "guess_lostgold": "-5",
//                    "guess_limittime": "30"
            settingModel.guessStarttime = jData.optInt("guess_starttime",0);
            settingModel.guessEndtime = jData.optInt("guess_endtime",0);
            settingModel.guessCount = jData.optInt("guess_count",0);
            settingModel.guessGold = jData.optInt("guess_gold",0);
            settingModel.guessLostgold = jData.optInt("guess_lostgold",0);
            settingModel.guessAddgold = jData.optInt("guess_addgold",0);
            // Converts minutes to milliseconds. The default 30 gives 30 × 1000 × 60 = 1,800,000
            // ms, which Guess subtracts from a match start.
            settingModel.guessLimittime = jData.optLong("guess_limittime",30) * 1000 * 60;
        }

        {   /*************特工测验参数**************************/
//            "compare_starttime": "1432599866",
//                    "compare_endtime": "1432779871",
//                    "compare_count": "5",
//                    "compare_gold": "10",
//                    "compare_addgold": "8",
//                    "compare_lostgold": "-5"
            settingModel.compareStarttime = jData.optInt("compare_starttime",0);
            settingModel.compareEndtime = jData.optInt("compare_endtime",0);
            settingModel.compareCount = jData.optInt("compare_count",0);
            settingModel.compareGold = jData.optInt("compare_gold",0);
            settingModel.compareLostgold = jData.optInt("compare_lostgold",0);
            settingModel.compareAddgold = jData.optInt("compare_addgold",0);
        }

        //系统时间差
        settingModel.systemDiffTime = System.currentTimeMillis() - jData.optLong("systemtime") * 1000;

        //PK 耗币
        settingModel.pkCostCoin = jData.optInt("pkCostCoin");
        // pkCostCoin has no explicit default and becomes 0 when absent. Both PK durations arrive
        // in seconds, so 60 becomes 60,000 ms.
        settingModel.pkTime = jData.optLong("challenge_prepare_time") * 1000;
        settingModel.pkDuringTime = jData.optLong("challenge_during_time") * 1000;

        return settingModel;
    }
}
