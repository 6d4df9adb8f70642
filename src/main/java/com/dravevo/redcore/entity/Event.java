/*
 * Groups small message classes, each carrying one kind of notice: credential updates, re-login,
 * configuration changes, app updates, pushed commands, token expiry, navigation and app response
 * results. Code outside Event can create only the nested classes and tells them apart by type.
 * Classes with no fields carry nothing but their type; the others hold plain fields or
 * getter/setter pairs with no checks.
 */
package com.dravevo.redcore.entity;

public class Event {
    /**
     * Private, so Event serves only as a namespace for the nested classes.
     */
    private Event() {
    }

    /**
     * Both credentials start null until set, and the setters accept null.
     */
    public static final class VCRMUpdate {
        private String username = null;
        private String password = null;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static final class VCRMReLogin {
        private boolean isReLogin = false;

        /**
         * The getter is named getReLogin while the field is isReLogin; both refer to one flag that
         * defaults to false.
         */
        public boolean getReLogin() {
            return isReLogin;
        }

        public void setReLogin(boolean reLogin) {
            this.isReLogin = reLogin;
        }
    }

    /**
     * Has the same shape as VCRMUpdate but is a separate type, so each is handled on its own.
     */
    public static final class Update {
        private String username = null;
        private String password = null;

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
    public static final class UpdateScreenShotConfig{
        public StrategyConfig mStrategyConfig;
        public UpdateScreenShotConfig(StrategyConfig strategyConfig){
            this.mStrategyConfig = strategyConfig;
        }
    }

    /**
     * Carries no data, like FinishSplashAuth, ActivityFinish and SwithTab; the class alone is the
     * message.
     */
    public static final class UpdateWaterMarkConfig {

    }

    public static final class AutoUpdate {
        public CompanyConfig.AppUpdate appUpdate;
        public AutoUpdate(CompanyConfig.AppUpdate appUpdate) {
            this.appUpdate = appUpdate;
        }
    }

    /**
     * Wraps the PushCommand to run, with no check for null.
     */
    public static final class ExecuteCommand {
        public PushCommand pushCommand;
        public ExecuteCommand(PushCommand pushCommand) {
            this.pushCommand = pushCommand;
        }
    }

    public static final class FinishSplashAuth {

    }

    public static final class RefreshTokenExpired {
        /**
         * The "" default is always replaced by the constructor argument, so it can still end up
         * null.
         */
        public String errorMessage = "";

        public RefreshTokenExpired(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static final class ActivityFinish {

    }

    /**
     * The only nested class not declared final.
     */
    public static class Back {
        public boolean atype;

        public boolean getAtype() {
            return atype;
        }

        public void setAtype(boolean atype) {
            this.atype = atype;
        }
    }

    public static final class SwithTab {
    }

    /**
     * The accessors use camel-case names over the snake-case fields response_duration and
     * strategy_result; every number defaults to 0 and url defaults to null.
     */
    public static final class AppResponse {
        private int eventResult;
        private int response_duration;
        private int strategy_result;
        private String url;

        public int getEventResult() {
            return eventResult;
        }

        public void setEventResult(int eventResult) {
            this.eventResult = eventResult;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getResponseDuration() {
            return response_duration;
        }

        public void setResponseDuration(int duration) {
            this.response_duration = duration;
        }

        public int getStrategyResult() {
            return strategy_result;
        }

        public void setStrategyResult(int strategyResult) {
            this.strategy_result = strategyResult;
        }
    }
}
