/*
 * Stores an enabled flag and an optional log service endpoint, both as an ObjectBox entity and as
 * a Parcelable. In the database, LogServiceConverter reduces the LogService to its URL string. The
 * Parcel form keeps the nested LogService whole, including its own _id. Private fields are reached
 * through getters and setters, which DataAwareCursor uses when writing.
 */
package com.dravevo.redcore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.converter.PropertyConverter;

@Entity
public class DataAware implements Parcelable {

    @Id
    @Expose
    public long _id;

    private boolean enabled;

    /**
     * Stored as a String column through LogServiceConverter, so only the URL survives a database
     * round trip.
     */
    @Convert(converter = LogServiceConverter.class, dbType = String.class)
    private LogService logService;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public LogService getLogService() {
        return logService;
    }

    public void setLogService(LogService logService) {
        this.logService = logService;
    }

    public DataAware() {
    }

    protected DataAware(Parcel in) {
        _id = in.readLong();
        // The boolean travels as one byte, 1 for true and 0 for false, in the order writeToParcel
        // uses.
        enabled = in.readByte() != 0;
        logService = in.readParcelable(LogService.class.getClassLoader());
    }

    public static final Creator<DataAware> CREATOR = new Creator<DataAware>() {
        @Override
        public DataAware createFromParcel(Parcel in) {
            return new DataAware(in);
        }

        @Override
        public DataAware[] newArray(int size) {
            return new DataAware[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeParcelable(logService, flags);
    }

    public static class LogService implements Parcelable {
        /**
         * Kept in the Parcel form but not in the database, so a LogService loaded from the store
         * has _id 0.
         */
        public long _id;
        private String url;

        public LogService(String url) {
            this.url = url;
        }

        protected LogService(Parcel in) {
            _id = in.readLong();
            url = in.readString();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(_id);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LogService> CREATOR = new Creator<LogService>() {
            @Override
            public LogService createFromParcel(Parcel in) {
                return new LogService(in);
            }

            @Override
            public LogService[] newArray(int size) {
                return new LogService[size];
            }
        };
    }

    public static class LogServiceConverter implements PropertyConverter<LogService, String> {

        @Override
        public LogService convertToEntityProperty(String databaseValue) {
            // Builds a new LogService from the stored URL; its _id stays at the default 0.
            return new LogService(databaseValue);
        }

        @Override
        public String convertToDatabaseValue(LogService entityProperty) {
            // DataAwareCursor only calls this for a non-null log service, so entityProperty is not
            // null there.
            return entityProperty.getUrl();
        }
    }
}
