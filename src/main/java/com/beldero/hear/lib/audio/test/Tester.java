/*
 * Runs a hearing test over a list of frequencies, on one ear or on two ears in turn, and reports
 * each step through an OnEventListener. start resets the state and poses the first question. Each
 * reply moves the gain for the current frequency, either through a fixed table or by halving a
 * range. Once the level is settled, handleFreq stores a copy of the question as that frequency's
 * result and moves on. The shared question Bundle carries ear, freq, gain, count and the table's
 * yes and no levels between calls, and results holds one Bundle per position, with the first ear's
 * entries before the second's.
 */
package com.beldero.hear.lib.audio.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.beldero.hear.lib.listener.OnEventListener;
import com.beldero.hear.lib.plan.IRecycle;
import com.beldero.hear.lib.util.BaseUtil;

import java.util.ArrayList;

/**
 * Events are sent from inside start, reply and goBack, before those methods return.
 */
public class Tester
        implements IRecycle
{
    /**
     * These are the action codes passed to callback.onEvent. Begin carries no data, progress
     * carries ear, index and position, question carries a copy of the question Bundle, and
     * finished carries the results list under the data key.
     */
    public static final int ACTION_BEGIN      = 1;
    public static final int ACTION_PROGRESS   = 2;
    public static final int ACTION_QUESTION   = 3;
    public static final int ACTION_FINISHED   = 4;
    /**
     * Read from isDual. When it is set, every frequency is tested on ear 1 and then on ear 2,
     * which doubles getTestCount.
     */
    private       boolean   dual;
    /**
     * Read from isGoBack. When it is false, goBack only resets the test.
     */
    private       boolean   canGoBack;
    /**
     * Read from isMultiple. Each question then plays 1 to 3 tones, and a reply counts as right
     * only if it gives that exact count.
     */
    private       boolean   multiple;
    private       OnEventListener callback;
    // ear: 0 when not dual, 1 for the first ear and 2 for the second ear in dual mode
    private int         ear = 0, freqIndex = -1;
    /**
     * This is true from startQuestion until notifyFinished or reset. While it is false, replies
     * are ignored and finish is not reported again.
     */
    private       boolean   going;
    /**
     * Read from isStep5Decibel. It selects the bisection in adjustGainStep5 instead of the fixed
     * gain tables, and startQuestion then skips seeding the yes and no levels.
     */
    private       boolean   step5Decibel = false;
    /**
     * Only adjustGainStep5 uses this range. startQuestion sets it to 0 and 90 for each frequency,
     * and each reply narrows it around the current gain.
     */
    private       int         lowerBound, upperBound;
    /**
     * Frequencies in test order. The constructor copies them in, so later changes to the caller's
     * list do not reach this one.
     */
    private       ArrayList<Integer> freqList       = new ArrayList<>();
    /**
     * The live question, reused from one frequency to the next. Keys that startQuestion does not
     * rewrite keep their last value, and askQuestion and handleFreq only hand out copies of it.
     */
    private       Bundle             question       = new Bundle();
    /**
     * Holds one settled question per position. With two ears, the second ear's entries start at
     * freqList.size().
     */
    private       ArrayList<Bundle>  results        = new ArrayList<>();

    /**
     * Any missing flag defaults to false.
     */
    public Tester(Bundle arguments)
    {
        dual = arguments.getBoolean("isDual", false);
        canGoBack = arguments.getBoolean("isGoBack", false);
        multiple = arguments.getBoolean("isMultiple", false);
        step5Decibel = arguments.getBoolean("isStep5Decibel", false);
        ArrayList<Integer> list = arguments.getIntegerArrayList("freq");
        // A missing freq list falls back to BaseUtil.DEFAULT_FREQ_LIST.
        if (null == list)
        {
            list = new ArrayList<>();
            for (int freq : BaseUtil.DEFAULT_FREQ_LIST)
            {
                list.add(freq);
            }
        }
        freqList.addAll(list);
    }

    /**
     * Called when the current frequency is settled. It stores the question as that frequency's
     * result, advances the index, and then either poses the next question or reports the end.
     */
    private void handleFreq()
    {
        // A freqIndex already past the last position reports finished instead of storing anything.
        if (this.isAllDone())
        {
            this.notifyFinished();
            return;
        }
        // idx is the position across both ears. For example, with 3 frequencies, ear 2 at
        // freqIndex 1 gives position 4.
        int idx = freqIndex, size = freqList.size();
        if (this.dual)
        {
            if (this.ear == 2)
            {
                idx += size;
            }
        }
        this.log("handleFreq: _freqIndex=" + freqIndex + ", idx=" + idx);
        // After goBack, this position already holds an old result. Removing it first lets the new
        // result take its place instead of shifting the later entries along.
        if (idx > -1 && idx < results.size())
        {
            results.remove(idx);
        }
        // A copy is stored because question keeps changing for the next frequency.
        results.add(idx, new Bundle(question));
        this.freqIndex++;
        // After ear 1's last frequency, the list restarts on ear 2 at index 0. For example, with 3
        // frequencies, freqIndex 3 on ear 1 becomes 0 on ear 2.
        if (this.dual && this.freqIndex >= size && this.ear == 1)
        {
            this.freqIndex = 0;
            this.ear = 2;
            question.putInt("ear", this.ear);
        }
        // Running past the end without switching ears means one ear only, or ear 2 is finished, so
        // the test is over.
        if (this.freqIndex < size)
        {
            startQuestion(this.ear, this.freqIndex);
        }
        else
        {
            this.notifyFinished();
        }
    }

    /**
     * Reports the frequency index and its position across both ears, so a listener can show
     * progress against getTestCount.
     */
    private void notifyProgress(int index)
    {
        int position = index;
        // For example, ear 2 at index 0 with 5 frequencies gives position 5.
        if (this.dual && this.ear == 2)
        {
            position = index + this.freqList.size();
        }
        this.log("onProgress: idx=" + index);
        this.log("onProgress: pos=" + position);
        if (null == this.callback)
        {
            return;
        }
        Bundle _data = new Bundle();
        _data.putInt("ear", this.ear);
        _data.putInt("index", index);
        _data.putInt("position", position);
        this.callback.onEvent(this, Tester.ACTION_PROGRESS, _data, null);
    }

    /**
     * Starts each frequency from a fixed level, 50 or 70 at 64 and below, and sets fresh state for
     * whichever gain method reply will use.
     */
    private void startQuestion(int ear, int idx)
    {
        int     freq = this.freqList.get(idx);
        double  gain = 50.0;
        // The same limit of 64 makes adjustGainTable hand off to adjustGainBass, whose table
        // begins at 70.
        boolean bass = freq <= 64;
        if (bass)
        {
            gain = 70.0;
        }
        this.log("exec: ear=" + ear + ", freq=" + freq);
        this.question.putInt("ear", ear);
        this.question.putInt("freq", freq);
        this.question.putDouble("gain", gain);
        if (this.step5Decibel)
        {
            this.lowerBound = 0;
            this.upperBound = 90;
        }
        else
        {
            // Seeds the yes and no levels for table mode. The first table step from 50, or from 70
            // for bass, overwrites both of them.
            this.question.putDouble("no", 70.0);
            this.question.putDouble("yes", 30.0);
        }
        // going is set before the events are sent, so a reply made from inside a listener is
        // accepted.
        this.going = true;
        this.notifyProgress(idx);
        this.askQuestion();
    }

    // Gain staircase; returns true when the current frequency is settled.
    private boolean adjustGainTable(boolean rightOrWrong)
    {
        // Frequencies of 64 and below use their own table.
        if (this.question.getInt("freq") <= 64)
        {
            return this.adjustGainBass(rightOrWrong);
        }
        // The gain is truncated to int so the switch can match the table's steps of 10. Any value
        // not listed, such as 90, settles at once without change.
        int     gain    = (int) this.question.getDouble("gain", 0.0);
        boolean newFreq = true;
        // Example: 50 heard goes to 30, heard again goes to 20, and heard again goes to 10 with
        // yes 10 and no 20. The next answer then settles at 10 if heard or at 20 if not.
        switch (gain)
        {
            // These are end steps: the gain moves to the stored yes or no level and the frequency
            // settles.
            case 10:
            case 40:
            case 60:
                this.question.putDouble("gain", rightOrWrong ? this.question.getDouble("yes") : this.question.getDouble("no"));
                break;
            case 20:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 10.0);
                    this.question.putDouble("yes", this.question.getDouble("gain"));
                    this.question.putDouble("no", 20.0);
                    newFreq = false;
                }
                else
                {
                    this.question.putDouble("gain", this.question.getDouble("no"));
                    // 20 is only reached from 30, so not hearing it settles at the no level of 30.
                    // The MIN_VALUE yes and no values are then stored in the result as well.
                    this.question.putDouble("yes", (double) Integer.MIN_VALUE);
                    this.question.putDouble("no", (double) Integer.MIN_VALUE);
                }
                break;
            case 30:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 20.0);
                    this.question.putDouble("yes", 10.0);
                    this.question.putDouble("no", 30.0);
                }
                else
                {
                    this.question.putDouble("gain", 40.0);
                    // This reads back the 40 just stored.
                    this.question.putDouble("yes", this.question.getDouble("gain"));
                    this.question.putDouble("no", 50.0);
                }
                newFreq = false;
                break;
            case 50:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 30.0);
                    this.question.putDouble("yes", 20.0);
                    this.question.putDouble("no", 40.0);
                }
                else
                {
                    this.question.putDouble("gain", 70.0);
                    this.question.putDouble("yes", 60.0);
                    this.question.putDouble("no", 80.0);
                }
                newFreq = false;
                break;
            case 70:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 60.0);
                    this.question.putDouble("yes", this.question.getDouble("gain"));
                    this.question.putDouble("no", 70.0);
                }
                else
                {
                    this.question.putDouble("gain", 80.0);
                    this.question.putDouble("yes", this.question.getDouble("gain"));
                    this.question.putDouble("no", 90.0);
                }
                newFreq = false;
                break;
            case 80:
                this.question.putDouble("gain", rightOrWrong ? this.question.getDouble("yes") : this.question.getDouble("no"));
                break;
            default:
                break;
        }
        return newFreq;
    }

    // Gain staircase for frequencies up to 64; returns true when the current frequency is settled.
    private boolean adjustGainBass(boolean rightOrWrong)
    {
        // Example from the bass start of 70: heard goes to 50 with yes 30 and no 60, heard goes to
        // 30, and not heard goes to 40. The next answer then settles at 40 or 50.
        int     gain    = (int) this.question.getDouble("gain", 0.0);
        boolean newFreq = true;
        switch (gain)
        {
            case 10:
                this.question.putDouble("gain", rightOrWrong ? 10.0 : 20.0);
                break;
            case 20:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 10.0);
                    this.question.putDouble("yes", 10.0);
                    this.question.putDouble("no", 20.0);
                    newFreq = false;
                }
                else
                {
                    this.question.putDouble("gain", 30.0);
                }
                break;
            case 30:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 20.0);
                    this.question.putDouble("yes", 10.0);
                    this.question.putDouble("no", 30.0);
                }
                else
                {
                    this.question.putDouble("gain", 40.0);
                    this.question.putDouble("yes", 40.0);
                    this.question.putDouble("no", 50.0);
                }
                newFreq = false;
                break;
            case 40:
                this.question.putDouble("gain", rightOrWrong ? 40.0 : 50.0);
                break;
            case 50:
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 30.0);
                    this.question.putDouble("yes", 20.0);
                    this.question.putDouble("no", 40.0);
                }
                else
                {
                    this.question.putDouble("gain", 60.0);
                    this.question.putDouble("yes", 60.0);
                    this.question.putDouble("no", 70.0);
                }
                newFreq = false;
                break;
            case 60:
                this.question.putDouble("gain", rightOrWrong ? 60.0 : 70.0);
                break;
            case 70:
                if (gain == 70)
                {
                    newFreq = false;
                }
                if (rightOrWrong)
                {
                    this.question.putDouble("gain", 50.0);
                    this.question.putDouble("yes", 30.0);
                    this.question.putDouble("no", 60.0);
                }
                else
                {
                    this.question.putDouble("gain", 80.0);
                    this.question.putDouble("yes", 80.0);
                    this.question.putDouble("no", 90.0);
                }
                break;
            case 80:
                // Settles at 80 or 90, the levels stored by the 70 step.
                this.question.putDouble("gain", rightOrWrong ? this.question.getDouble("yes") : this.question.getDouble("no"));
                break;
            default:
                break;
        }
        return newFreq;
    }

    /**
     * Bisection in steps of 5 between lowerBound and upperBound. It returns true once the gap
     * cannot shrink further, leaving the settled level in gain.
     */
    private boolean adjustGainStep5(boolean rightOrWrong)
    {
        int gain   = (int) this.question.getDouble("gain");
        int boddle = rightOrWrong ? this.lowerBound : this.upperBound;
        // Example from 50 with bounds 0 and 90: heard gives 25 and upper 50, not heard gives 35
        // and lower 25, heard gives 30 and upper 35. Then heard gives (25+30)/2 = 27, rounded down
        // to 25, which equals lower, so it settles at 30.
        int newGain = (boddle + gain) / 2;
        // Rounds down to a multiple of 5 for non-negative values, so 37 becomes 35.
        newGain -= (newGain % 5);
        if (rightOrWrong)
        {
            // Heard at a level whose halfway point rounds down to the lower bound, so the current
            // gain is kept as the result.
            if (newGain == this.lowerBound)
            {
                return true;
            }
            this.upperBound = gain;
        }
        else
        {
            // Not heard, and the halfway point rounds back to the current gain. The result becomes
            // the upper bound, which is either 90 or the last level heard.
            if (newGain == gain)
            {
                this.question.putDouble("gain", this.upperBound);
                return true;
            }
            this.lowerBound = gain;
        }
        this.question.putDouble("gain", newGain);
        return false;
    }

    /**
     * True when the position across both ears is past the last one, for example freqIndex 5 of 5
     * frequencies with one ear.
     */
    private boolean isAllDone()
    {
        int idx = freqIndex, size = freqList.size();
        if (this.dual)
        {
            if (this.ear == 2)
            {
                idx += size;
            }
            return idx > (size + size) - 1;
        }
        return idx > size - 1;
    }

    /**
     * Picks a fresh tone count for every question, including repeats at a new gain. It sends a
     * copy so the listener cannot change the live question.
     */
    private void askQuestion()
    {
        int count = 1;
        if (this.multiple)
        {
            // Math.random is always below 1, so this gives 1, 2 or 3.
            count = 1 + (int) (3.0 * Math.random());
        }
        if (null != this.question)
        {
            this.question.putInt("count", count);
            this.log("onQuestion: " + this.question.toString());
        }
        if (null == this.callback)
        {
            return;
        }
        this.callback.onEvent(this, Tester.ACTION_QUESTION, new Bundle(this.question), null);
    }

    private void notifyBegin()
    {
        this.log("onBegin");
        if (null == this.callback)
        {
            return;
        }
        this.callback.onEvent(this, Tester.ACTION_BEGIN, null, null);
    }

    private void notifyFinished()
    {
        if (!this.going)
        {
            return;
        }
        // going is cleared even when there is no listener, so replies stop either way.
        this.going = false;
        this.log("onFinished");
        if (null == this.callback)
        {
            return;
        }
        Bundle data = new Bundle();
        // Each Bundle is copied, so reset() does not clear the ones handed out here.
        ArrayList<Bundle> copy = new ArrayList<>();
        for (Bundle result : this.results)
        {
            copy.add(new Bundle(result));
        }
        data.putParcelableArrayList("data", copy);
        this.callback.onEvent(this, Tester.ACTION_FINISHED, data, null);
    }

    /**
     * Writes debug lines under the Tester tag and drops empty messages.
     */
    private void log(String msg)
    {
        if (TextUtils.isEmpty(msg))
        {
            return;
        }
        Log.d("Tester", msg);
    }

    /**
     * In multiple mode, trueSaid is how many tones the user reports; otherwise 1 means heard. Any
     * other value counts as not heard.
     */
    public void reply(int trueSaid)
    {
        if (!this.going)
        {
            this.log("reply: _going=false");
            return;
        }
        int _count  = this.question.getInt("count");
        boolean isTrue = this.multiple ? trueSaid == _count : trueSaid == 1;
        this.log("reply: result=" + isTrue);
        // A true result from either gain method means the level is settled and the stored question
        // becomes the result. Otherwise the same frequency is asked again at the new gain.
        boolean nextFreq = this.step5Decibel ? this.adjustGainStep5(isTrue) : this.adjustGainTable(isTrue);
        this.log("reply: nextFreq=" + nextFreq);
        if (nextFreq)
        {
            this.handleFreq();
        }
        else
        {
            this.askQuestion();
        }
    }

    /**
     * Clears going, so replies are ignored until the next question starts. The finished event
     * hands out copies, so they are not cleared here.
     */
    public void reset()
    {
        // This clears the stored Bundles themselves, not just the list.
        for (Bundle result : this.results)
        {
            result.clear();
        }
        this.results.clear();
        // -1 is also what goBack returns after it steps back before the first frequency.
        this.freqIndex = -1;
        this.going = false;
        // Only dual mode resets ear here, and start sets ear again in both modes.
        if (this.dual)
        {
            this.ear = 1;
        }
    }

    public void setCallback(OnEventListener callback)
    {
        this.callback = callback;
    }

    /**
     * Resets before the begin event so a restart drops earlier results. It then poses the first
     * frequency on ear 1, or on ear 0 without dual.
     */
    public void start()
    {
        this.reset();
        this.notifyBegin();
        this.freqIndex = 0;
        this.ear = this.dual ? 1 : 0;
        this.startQuestion(this.ear, this.freqIndex);
    }

    /**
     * The number of positions results reaches once every frequency on every tested ear is done.
     */
    public int getTestCount()
    {
        return this.dual ? this.freqList.size() * 2 : this.freqList.size();
    }

    /**
     * Steps back one frequency and poses it again, and its old result stays until handleFreq
     * replaces it. Returns the new freqIndex, or -1 after a reset.
     */
    public int goBack()
    {
        if (this.canGoBack)
        {
            if (this.dual)
            {
                this.freqIndex -= 1;
                // Crossing back between ears: with 4 frequencies, ear 2 at index 0 becomes ear 1
                // at index 3.
                if (this.ear == 2 && this.freqIndex < 0)
                {
                    this.ear = 1;
                    this.freqIndex = this.freqList.size() - 1;
                }
                // Before the first frequency there is nothing to repeat, so the test resets
                // instead.
                if (this.freqIndex < 0)
                {
                    this.reset();
                }
                else
                {
                    this.startQuestion(this.ear, this.freqIndex);
                }
            }
            else
            {
                this.freqIndex -= 1;
                if (this.freqIndex < 0)
                {
                    this.reset();
                }
                else
                {
                    this.startQuestion(this.ear, this.freqIndex);
                }
            }
        }
        else
        {
            // Without isGoBack, stepping back clears all progress.
            this.reset();
        }
        return this.freqIndex;
    }

    /**
     * Drops the lists, the question and the listener. The fields are left null, so this must be
     * the last call made on the instance.
     */
    @Override
    public void recycle()
    {
        if (null != this.freqList)
        {
            this.freqList.clear();
        }
        if (null != this.results)
        {
            this.results.clear();
        }
        this.callback = null;

        this.freqList = null;
        this.results = null;
        this.question = null;
    }
}
