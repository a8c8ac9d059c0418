package fenronor.mobility.internal;

/*
 * Demultiplex to univariate gate objects according to signal kind
 */
public final class KindGateSet {
    /**
     * Indexed by Level ordinal, so the array grows with the enum but only four slots are filled.
     */
    public ValueSmoother[] kindGates =  new ValueSmoother[SignalClassifier.Level.values().length];

    // constructor

    public KindGateSet() {
        // Any Level beyond these four leaves a null slot and allows() would throw for it.
        kindGates[SignalClassifier.Level.FIRST.ordinal()] = new ValueSmoother();
        kindGates[SignalClassifier.Level.SECOND.ordinal()] = new ValueSmoother();
        kindGates[SignalClassifier.Level.THIRD.ordinal()] = new ValueSmoother();
        kindGates[SignalClassifier.Level.FOURTH.ordinal()] = new ValueSmoother();
    }

    // methods

    public final boolean allows(SignalClassifier.Level kind, double signalStrength) {
        // Each kind keeps its own smoother state, so samples of one kind never influence another.
        return kindGates[kind.ordinal()].addSample(signalStrength);
    }
}
