package fenronor.pd.service.api.userstate;

/**
 * Whether the user entered or left a state; UNKNOWN before any report.
 */
public enum UserStateStatus {
    Enter,
    Exit,
    UNKNOWN
}
