/*
 * Adds to the reply envelope the history record's id and its answers: hearingLoss, leftEar,
 * rightEar and condition as text, and family and comorbidity as ints. Getters only; a missing int
 * reads as 0, so 0 cannot be told apart from an absent value.
 */
package cn.jallevia.app.ai.bean;

/**
 * Reply of a person's medical history.
 */
public class MedicalHistoryBean extends ResponseBean {
    private RetDataBean retData;

    public RetDataBean getRetData() {
        return retData;
    }

    public static class RetDataBean {
        private String id;
        private String hearingLoss;
        private int family;
        private String leftEar;
        private String rightEar;
        private String condition;
        private int comorbidity;

        public String getId() {
            return id;
        }

        public String getHearingLoss() {
            return hearingLoss;
        }

        public int getFamily() {
            return family;
        }

        public String getLeftEar() {
            return leftEar;
        }

        public String getRightEar() {
            return rightEar;
        }

        public String getCondition() {
            return condition;
        }

        public int getComorbidity() {
            return comorbidity;
        }
    }
}
