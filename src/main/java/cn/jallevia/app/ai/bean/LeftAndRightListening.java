/*
 * Serializable result of a two-ear hearing test: one list of frequency and decibel points for each
 * ear, so it can travel as a Serializable extra when its lists are serializable.
 */
package cn.jallevia.app.ai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 左右耳听力检测结果
 */
public class LeftAndRightListening implements Serializable {
    List<ListeningParamBean> leftParams;
    List<ListeningParamBean> rightParams;

    public List<ListeningParamBean> getLeftParams() {
        return leftParams;
    }

    public void setLeftParams(List<ListeningParamBean> leftParams) {
        this.leftParams = leftParams;
    }

    public List<ListeningParamBean> getRightParams() {
        return rightParams;
    }

    public void setRightParams(List<ListeningParamBean> rightParams) {
        this.rightParams = rightParams;
    }

    /**
     * Also Serializable, since every list element must be for the outer object to serialize. Its
     * setters return this, so a point can be built in one chain, e.g. new
     * ListeningParamBean().setFrequency(1000).setDecibel(30).
     */
    public static class ListeningParamBean implements Serializable {
        private int frequency;
        private int decibel;

        public int getFrequency() {
            return frequency;
        }

        public ListeningParamBean setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public int getDecibel() {
            return decibel;
        }

        public ListeningParamBean setDecibel(int decibel) {
            this.decibel = decibel;
            return this;
        }

    }
}
