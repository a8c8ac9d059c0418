package fenronor.mobility.internal;

import static fenronor.mobility.internal.BucketKey.TOGGLE_STATE;

import java.util.Iterator;

/**
 * Records state changes and dispatches them to all registered listeners.
 */
public final class StateDispatcher extends StoragePolicy {
    private StateCallback stateListener = new StateCallback() {

        @Override
        public final void onExit() {
            // The TOGGLE_STATE entry must already hold a ToggleState, or the cast fails.
            ToggleState toggleState = (ToggleState) owner.providers.get(TOGGLE_STATE);
            toggleState.timestamp = System.currentTimeMillis();
            // Exit marks the state enabled and enter marks it disabled; the flag is set before
            // listeners run.
            toggleState.enabled = true;
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                StateCallback stateListener = (StateCallback) iterator.next();
                stateListener.onExit();
            }
        }

        @Override
        public final void onEnter() {
            ToggleState toggleState = (ToggleState) owner.providers.get(TOGGLE_STATE);
            toggleState.timestamp = System.currentTimeMillis();
            toggleState.enabled = false;
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                StateCallback stateListener = (StateCallback) iterator.next();
                stateListener.onEnter();
            }
        }
    };

    @Override
    public final Object nextItem() {
        // Always the same instance, so registering and removing use one object.
        return stateListener;
    }

    public StateDispatcher(ProviderRegistry owner) {
        super(owner);
    }

}
