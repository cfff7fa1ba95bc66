package com.symeVex.android.lspPrep.model;

/**
 * A topic of a sub-course: alpha = topic_name, beta / gamma / delta = test / video / note counts,
 * epsilon = topic_id.
 */
public class Phases {
    private String alpha, beta, gamma, delta, epsilon;

    public String getAlpha() { return alpha; }
    public void setAlpha(String alpha) { this.alpha = alpha; }
    public String getBeta() { return beta; }
    public void setBeta(String beta) { this.beta = beta; }
    public String getGamma() { return gamma; }
    public void setGamma(String gamma) { this.gamma = gamma; }
    public String getDelta() { return delta; }
    public void setDelta(String delta) { this.delta = delta; }
    public String getEpsilon() { return epsilon; }
    public void setEpsilon(String epsilon) { this.epsilon = epsilon; }
}
