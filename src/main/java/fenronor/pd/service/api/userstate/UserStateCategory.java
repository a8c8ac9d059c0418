package fenronor.pd.service.api.userstate;

/**
 * The two kinds of user state: what the user does, and where the user is.
 */
public enum UserStateCategory {
    Activity,
    Location
}
