// Stand-in for the iFlytek speech SDK: the outcome of one training round or one verification.
package com.iflytek.cloud;

/**
 * ret is 0 when the round was accepted, else err says why. In training, suc counts the rounds
 * accepted so far out of rgn, and vid names the model once suc reaches rgn. In verification,
 * score is the match score (0 to 100) and vid the matched model.
 */
public class VerifierResult {

    public int ret;
    public int err;
    public int suc;
    public int rgn;
    public String vid;
    public double score;

    VerifierResult() {
    }
}
