/*
 * Shared constants for the UH1862 profile. String keys name device fields such as vendor, firmware
 * version, mode, EQ lists and per-side pre-gain and level, and AppConfig uses several of them as
 * Bundle keys. Int constants give the codes for operation state and connection status.
 */
package com.beldero.hear.lib.odm.uh1862_pasp;

@SuppressWarnings("unused")
public interface UH1862Action {
	/**
	 * This int field has the same name as the interface, so inside the interface the bare name
	 * refers to the field.
	 */
	int UH1862Action = 101;

	String vendor = "vendor";
	String macAddress = "mac";
	String auth = "auth";
	String PROD_NUM = "prodNum";
	String freq = "freq";
	String state = "state";
	String FW_MAJOR = "fwMajor";
	String FW_MINOR = "fwMinor";
	String MODE = "mode";
	String MODE_COUNT = "modeCount";
	String MODE_INDEX = "modeIndex";

	String AFC = "afc";
	String MFA_LEFT = "mfaLeft";
	String MFA_RIGHT = "mfaRight";
	String LOW_CUT_LEFT = "lowCutLeft";
	String LOW_CUT_RIGHT = "lowCutRight";

	String NR_VAD_LEVEL = "nrVadLevel";

	String EQ_LEFT = "eqLeft";
	String EQ_RIGHT = "eqRight";

	String LEVEL_LEFT = "levelLeft";
	String LEVEL_RIGHT = "levelRight";
	String LEVEL_COUNT = "levelCount";

	String USER_PRE_GAIN_LEFT = "userPreGainLeft";
	String USER_PRE_GAIN_RIGHT = "userPreGainRight";

	String INR = "inr";
	String INR_LEVEL = "inrLevel";
	String INR_FREQ = "inrFreq";
	String INR_SENSE = "inrSense";
	String SPP = "spp";

	String SAMPLE_RATE = "sampleRate";

	String BT_STATUS = "btStatus";

	int state_success = 0;
	int state_error = 1;

	int btState_disconnect = -1;
	int btState_normal = 0;
	int btState_sco = 1;
	int btState_a2dpplaying = 2;
}
