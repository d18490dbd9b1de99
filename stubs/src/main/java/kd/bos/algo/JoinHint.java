package kd.bos.algo;

/** Stand-in for Cosmic's JoinHint: how a join should run; in memory every join runs the same way. */
public class JoinHint {
    private boolean useMerge;

    public JoinHint() {
    }

    public void setUseMerge(boolean useMerge) {
        this.useMerge = useMerge;
    }
}
