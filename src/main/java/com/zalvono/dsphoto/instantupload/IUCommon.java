/*
 * Lists the states of the upload service, each carrying the string resource used to show it.
 * Predicate methods group the states: every ERROR_ constant is exactly one of recoverable or
 * irrecoverable, and the remaining states count as no error. Several states share a message, such
 * as STARTED and UPLOADING, and three permission errors.
 */
package com.zalvono.dsphoto.instantupload;

import com.zalvono.dsphoto.R;

public class IUCommon {  
  public enum ServiceStatus {
    STOP(R.string.upload_status_suspended), 
    STARTED(R.string.upload_status_connected), 
    UPLOADING(R.string.upload_status_connected), 
    NO_WIFI(R.string.upload_status_no_wifi), 
    NO_NETWORK(R.string.network_not_available), 
    RECONNECTING(R.string.upload_status_reconnecting),
    ERROR_CONN_FAILED(R.string.upload_status_connection_failed),
    ERROR_BAD_PATH(R.string.upload_status_bad_destination),
    ERROR_NO_PERMISSION(R.string.upload_status_no_permission),
    ERROR_ACCOUNT_FAILED(R.string.error_incorrect_account),
    ERROR_UNKNOWN(R.string.error_unknown), 
    ERROR_EXCEED_QUOTA(R.string.error_upload_exceed_quota),
    ERROR_SUBPATH_NO_PERMISSION(R.string.upload_status_no_permission),
    ERROR_QUICKCONNECT_FAILED(R.string.upload_status_quickconnect_id_not_found),
    ERROR_NO_STORAGE_PERMISSION(R.string.upload_status_no_permission),
    ERROR_SSL(R.string.error_ssl),
    ERROR_CERTIFICATE_FINGERPRINT(R.string.error_certificate_is_replaced);
    
    /**
     * Android string resource id for the status text.
     */
    private final int strId;
    
    ServiceStatus(int strId) {
      this.strId = strId;
    }
    
    public int getStringId() {
      return strId;
    }
    
    /**
     * True for every ERROR_ constant and false for STOP, STARTED, UPLOADING, NO_WIFI, NO_NETWORK
     * and RECONNECTING.
     */
    public boolean isError() {
      return isIrrecoverableError() || isRecoverableError();
    }
    
    /**
     * All irrecoverable errors plus the account error, the one recoverable error included here.
     */
    public boolean isStatusError() {
      return isIrrecoverableError() || this.equals(ERROR_ACCOUNT_FAILED);
    }
    
    /**
     * Seven constants: unknown, connection, quota, subpath permission, QuickConnect, SSL and
     * certificate fingerprint.
     */
    public boolean isIrrecoverableError() {
      return  this.equals(ERROR_UNKNOWN) || 
              this.equals(ERROR_CONN_FAILED) || 
              this.equals(ERROR_EXCEED_QUOTA) || 
              this.equals(ERROR_SUBPATH_NO_PERMISSION) || 
              this.equals(ERROR_QUICKCONNECT_FAILED) ||
              this.equals(ERROR_SSL) ||
              this.equals(ERROR_CERTIFICATE_FINGERPRINT);
    }        
    
    /**
     * Four constants; together with the irrecoverable set they cover every ERROR_ value.
     */
    public boolean isRecoverableError() {
      return  this.equals(ERROR_ACCOUNT_FAILED) || 
              this.equals(ERROR_BAD_PATH) || 
              this.equals(ERROR_NO_PERMISSION) ||
              this.equals(ERROR_NO_STORAGE_PERMISSION);
    }
    
    /**
     * Only destination errors; the storage and subpath permission errors are not included.
     */
    public boolean isPathError() {
      return  this.equals(ERROR_BAD_PATH) || 
              this.equals(ERROR_NO_PERMISSION);
    }
    
    public boolean isStatusNoWifi() {
      return  this.equals(NO_WIFI);
    }
    public boolean isStatusNoNetwork() {
      return  this.equals(NO_NETWORK);
    }

    public boolean hasStoragePermissionError() {
      return  this.equals(ERROR_NO_STORAGE_PERMISSION);
    }
    
  }
}
