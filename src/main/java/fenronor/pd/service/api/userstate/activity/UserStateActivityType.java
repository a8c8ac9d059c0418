package fenronor.pd.service.api.userstate.activity;

/**
 * Activity user states; ALL stands for every type. Serializable as an enum, since it is put into
 * Intents.
 */
public enum UserStateActivityType {
    ALL,
    ASLEEP,
    CYCLING,
    DRIVING,
    RUNNING,
    WALKING
}
