package draritor.security.authentication;

import draritor.security.encoding.DraritorPasswordEncoder;
import draritor.security.userdetails.Credential;
import draritor.security.userdetails.DraritorUserDetails;
import draritor.security.userdetails.DraritorUserDetailsLazy;
import draritor.security.userdetails.DraritorUserDetailsService;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.authentication.dao.SystemWideSaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.Assert;

/**
 * Description: Provides {@link UserDetails} object from DAO using {@link DraritorUserDetailsService}.
 * Intercepts any additional checks related with user authentication using
 * {@link DraritorAuthenticationProvider#additionalAuthenticationChecks(UserDetails, UsernamePasswordAuthenticationToken)}
 */

public class DraritorAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    /** Logger for this class and subclasses */
    private static final Logger logger = Logger.getLogger(DraritorAuthenticationProvider.class);

    /** The user details service. */
    private DraritorUserDetailsService userDetailsService;

    /** The password encoder. */
    private PasswordEncoder passwordEncoder = new DraritorPasswordEncoder();

    /** The static salt. */
    private byte[] staticSalt;

    /**
     * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#doAfterPropertiesSet()
     */
    @Override
    protected void doAfterPropertiesSet() throws Exception {
        // Runs during bean initialisation, so the salt and user details service setters must
        // already have been called or startup fails here. The password encoder is not checked
        // because it has a default.
        Assert.notNull(staticSalt, "Salt cannot be null.");
        Assert.notNull(userDetailsService, "userDetailsService cannot be null.");
    }

    /**
     * Sets the hide user not found exceptions.
     *
     * @param hideUserNotFoundExceptions the new hide user not found exceptions
     */
    @Override
    public void setHideUserNotFoundExceptions(boolean hideUserNotFoundExceptions) {
        // Only delegates. The flag is read by the parent's authenticate(), not by this class.
        super.setHideUserNotFoundExceptions(hideUserNotFoundExceptions);
    }

    /**
     * Checks the allowed access time of the current day and resets the lockout count.
     *
     * @param userDetails the user details
     * @param authentication the authentication
     * @throws AuthenticationException the authentication exception
     * @see org.springframework.security.authentication
     *      .dao.AbstractUserDetailsAuthenticationProvider#additionalAuthenticationChecks(org.springframework.
     *      security.core.userdetails.UserDetails,
     *      org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
     */
    @Override
    protected void additionalAuthenticationChecks(final UserDetails userDetails,
            final UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {

        // A token without credentials is rejected before the lockout reset below, so it never
        // clears the count.
        if (authentication.getCredentials() == null) {
            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"), null);
        } else {
            // retrieveUser always returns a DraritorUserDetails. Details of any other type would
            // throw ClassCastException here.
            DraritorUserDetails user = (DraritorUserDetails) userDetails;

            /*
             *  Access time of a day can be null or not:
             *  1. If start or end time is null, access is denied for that day.
             *  2. Otherwise access is available only between start and end time of that day.
             */

            Credential credential = user.getCredential();

            /*Get current time*/
            Date now = new Date();
            // getInstance uses the JVM default time zone. Both the current time and the stored
            // access times are read in that zone, so the windows are wall-clock times there.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.setTime(now);

            /*Seconds since midnight*/
            long nowTime = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                    + (calendar.get(Calendar.MINUTE) * 60)
                    + (calendar.get(Calendar.SECOND));

            // Stays true only when today's start and end are both set and the current time lies
            // inside them.
            boolean haveAccess = true; /*can be accessed or not*/

            /*Check the time now whether it satisfies the credential restriction or not*/
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) { /*If Monday*/
                // The weekday branch is picked before calendar is reused for the stored times, and
                // later else-if tests are then skipped, so overwriting it is harmless. Only the
                // time of day of the stored values counts; their date part is ignored. The same
                // rule applies to every day below.
                if (credential.getAccessTimeMonStart() == null || credential.getAccessTimeMonEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeMon is not null and accessTimeMonEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeMonStart());
                    // Seconds since midnight, in the range 0 to 86399. For example, 09:00:00 gives
                    // 9*3600 = 32400.
                    long monStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeMonEnd());
                    long monEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    // Both bounds are inclusive. For a window of 09:00:00 to 17:00:00, values
                    // 32400 to 61200 pass and 61201 is denied. A window whose end is earlier than
                    // its start denies the whole day, since no time can satisfy both bounds.
                    if (nowTime < monStart || nowTime > monEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) { /*If Tuesday*/
                if (credential.getAccessTimeTueStart() == null || credential.getAccessTimeTueEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeTue is not null and accessTimeTueEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeTueStart());
                    long tueStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeTueEnd());
                    long tueEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < tueStart || nowTime > tueEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) { /*If Wednesday*/
                if (credential.getAccessTimeWedStart() == null || credential.getAccessTimeWedEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeWed is not null and accessTimeWedEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeWedStart());
                    long wedStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeWedEnd());
                    long wedEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < wedStart || nowTime > wedEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) { /*If Thursday*/
                if (credential.getAccessTimeThuStart() == null || credential.getAccessTimeThuEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeThu is not null and accessTimeThuEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeThuStart());
                    long thuStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeThuEnd());
                    long thuEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < thuStart || nowTime > thuEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) { /*If Friday*/
                if (credential.getAccessTimeFriStart() == null || credential.getAccessTimeFriEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeFri is not null and accessTimeFriEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeFriStart());
                    long friStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeFriEnd());
                    long friEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < friStart || nowTime > friEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) { /*If Saturday*/
                if (credential.getAccessTimeSatStart() == null || credential.getAccessTimeSatEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeSat is not null and accessTimeSatEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeSatStart());
                    long satStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeSatEnd());
                    long satEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < satStart || nowTime > satEnd) {
                        haveAccess = false;
                    }

                }
            } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) { /*If Sunday*/
                if (credential.getAccessTimeSunStart() == null || credential.getAccessTimeSunEnd() == null) { /*cannot be accessed in this day of this week*/
                    haveAccess = false;
                } else { /*accessTimeSun is not null and accessTimeSunEnd is not null*/

                    /*Get start time*/
                    calendar.setTime(credential.getAccessTimeSunStart());
                    long sunStart = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    /*Get end time*/
                    calendar.setTime(credential.getAccessTimeSunEnd());
                    long sunEnd = (calendar.get(Calendar.HOUR_OF_DAY) * 3600)
                            + (calendar.get(Calendar.MINUTE) * 60)
                            + (calendar.get(Calendar.SECOND));

                    if (nowTime < sunStart || nowTime > sunEnd) {
                        haveAccess = false;
                    }

                }
            }

            /*Check for lockOut limitation. Reset it when correct credential found.*/
            try {
                // Runs before the access-time result is thrown, so a correct password outside the
                // allowed window still clears the count. A count of -1 skips the reset.
                if (userDetailsService.getLockoutCount(user.getUserId()) != -1) {
                    userDetailsService.resetLockoutCount(user.getUserId());
                }
            } catch (Exception e) {
                // Unlike the failure bookkeeping in retrieveUser, a failed reset aborts the login
                // as a service error rather than only being logged.
                logger.error("Failed resetting lockout count.", e);
                throw new AuthenticationServiceException("Authentication service is currently not available.", e);
            }

            if (!haveAccess) {
                // No default text is given: the text comes from draritor/security/messages.properties,
                // which the context's messageSource must list.
                throw new BadCredentialsException(messages.getMessage("DraritorAuthenticationProvider.noAccess"));
            }
        }
    }

    /**
     * Validates the presented password with the password encoder and loads the user.
     *
     * @param username the username
     * @param authentication the authentication
     * @return the user details
     * @throws AuthenticationException the authentication exception
     * @see org.springframework.security.authentication
     *      .dao.AbstractUserDetailsAuthenticationProvider#retrieveUser(java.lang.String,
     *      org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
     */
    @Override
    protected DraritorUserDetails retrieveUser(final String username,
            final UsernamePasswordAuthenticationToken authentication)
        throws AuthenticationException {
        if (authentication.getCredentials() == null) {
            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"), null);
        }
        // The password is compared against a credential-only lookup first. The full user is loaded
        // only after a match, so a wrong password never reaches loadUserByUsername.
        String presentedPassword = authentication.getCredentials().toString();

        /*get user details which will be processed for its password*/
        Credential userCredential = userDetailsService.getCredentialOnly(username);

        // Uses the UTF-8 bytes of the system-wide salt, so setSalt must have run before any login.
        if (!passwordEncoder.isPasswordValid(userCredential.getCredentialPassword(), presentedPassword, staticSalt)) {
            /*Try to increase the lockout count*/
            try {
                // The lockout update and the failure timestamp sit in separate try blocks. A
                // failure in one neither skips the other nor replaces the BadCredentialsException
                // thrown below.
                if (userDetailsService.getLockoutCount(userCredential.getNodeId()) != -1) {
                    userDetailsService.incrementLockoutCount(userCredential.getNodeId());
                }
            } catch (Exception e) {
                logger.error("Failed to increment lockout count.", e);
            }
            try {
                userDetailsService.updateLastAuthenticationFailure(userCredential.getNodeId());
            } catch (Exception e) {
                logger.error("Failed to update last authentication failure.", e);
            }

            throw new BadCredentialsException(messages.getMessage(
                    "AbstractUserDetailsAuthenticationProvider.badCredentials", "Bad credentials"), null);
        }

        DraritorUserDetails loadedUser;

        try {
            // Only DataAccessException is mapped to a service error, so a storage fault is not
            // reported as bad credentials. Other runtime exceptions pass through unchanged.
            loadedUser = (DraritorUserDetails) userDetailsService.loadUserByUsername(username);

        } catch (DataAccessException repositoryProblem) {
            throw new AuthenticationServiceException(repositoryProblem.getMessage(), repositoryProblem);
        }

        // A null result is treated as a backend fault, not as an unknown user.
        if (loadedUser == null) {
            throw new AuthenticationServiceException(
                    "UserDetailsService returned null, which is an interface contract violation");
        }
        return loadedUser;
    }

    /**
     * Sets the salt system wide.
     *
     * @param salt the new salt
     */
    public void setSalt(final SystemWideSaltSource salt) {
        try {
            // The salt text is read once, at wiring time, so later changes in the salt source are
            // not seen. Non-ASCII characters take 2 to 4 bytes each, so the byte count can exceed
            // the character count.
            this.staticSalt = salt.getSystemWideSalt().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this is not expected to run.
            throw new IllegalStateException("UTF-8 encoding is not supported.");
        }
    }

    /**
     * Gets the static salt.
     *
     * @return the static salt
     */
    protected byte[] getStaticSalt() {
        // Returns the field itself, so writes into the array change the salt used for later
        // password checks.
        return staticSalt;
    }

    /**
     * Sets the password encoder.
     *
     * @param passwordEncoder the new password encoder
     */
    public void setPasswordEncoder(final PasswordEncoder passwordEncoder) {
        // Replaces the DraritorPasswordEncoder default used when this setter is not called.
        this.passwordEncoder = passwordEncoder;
    }

    /**
     * Gets the password encoder.
     *
     * @return the password encoder
     */
    public PasswordEncoder getPasswordEncoder() {
        return passwordEncoder;
    }

    /**
     * Gets the user details service.
     *
     * @return the userDetailsService
     */
    public DraritorUserDetailsService getUserDetailsService() {
        return userDetailsService;
    }

    /**
     * Sets the user details service.
     *
     * @param userDetailsService the userDetailsService to set
     */
    public void setUserDetailsService(final DraritorUserDetailsService userDetailsService) {
        this.userDetailsService = userDetailsService;
    }

    /**
     * Builds the success {@link Authentication} and marks a lazy user as authenticated.
     *
     * @param principal the principal
     * @param authentication the authentication
     * @param user the user
     * @return the authentication
     */
    @Override
    protected Authentication createSuccessAuthentication(final Object principal, final Authentication authentication,
            final UserDetails user) {

        // The lazy user is flagged only after the parent has built the success token. Other user
        // types are returned untouched.
        Authentication successAuthentication = super.createSuccessAuthentication(principal, authentication, user);

        if (user instanceof DraritorUserDetailsLazy) {
            ((DraritorUserDetailsLazy) user).setAuthenticated(true);
        }

        return successAuthentication;
    }
}
