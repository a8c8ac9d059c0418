/*
 * Relays state callbacks to the owning controller: entering does nothing, and exiting makes the
 * controller's collector finish its collection.
 */
package fenronor.mobility.internal;

public final class StateListener implements StateCallback {
    private MobilityController2 controller;

    StateListener(MobilityController2 mobilityController2) {
        this.controller = mobilityController2;
    }

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        this.controller.collector.finishCollection();
    }
}
