/*
 * Holds one network device's settings and status as reported in a packet, with conversions in both
 * directions. readData reads two leading status words and then walks key/length/value records,
 * storing each known key's value in a field. writeData lays the same fields out as a fixed block
 * of FHOST_STRUCTURE_SIZE bytes with no keys, in an order of its own. The public getters turn the
 * raw fields into strings or numbers. Because they only read what readData stored, they give
 * zero-based results until a packet has been parsed.
 */
package com.zalvono.lib.task;

public class NASInfo {
    /**
     * Equals the exact byte count writeData fills: 8 for the two status words, 6768 for the 29
     * text buffers, 152 for 38 four-byte numbers and 8 for the service bitmap, so 8 + 6768 + 152 +
     * 8 = 6936. Growing a buffer or adding a written field without raising this constant makes
     * writeData throw an index exception, and shrinking one leaves zero bytes at the end.
     */
    public static final int FHOST_STRUCTURE_SIZE = 6936;

    public static final int FHOST_VERSION_MAJOR = 0x1000000;
    /**
     * The major part sits in the top byte and the minor part in the third byte, so the combined
     * value is 0x1000000 | 0x20000 = 0x1020000.
     */
    public static final int FHOST_VERSION = FHOST_VERSION_MAJOR | 0x20000;

    public static final int FHOST_PKT_MAX_OUTPUT_LEN = 0x2000;
    /**
     * In decimal these are 1234 for sending and 9999 for receiving.
     */
    public static final int FHOST_PORT_SEND = 0x4d2;
    public static final int FHOST_PORT_RECV = 0x270f;
    public static final int FHOST_USERNAME_LEN = 492;
    public static final int FHOST_NASNAME_LEN = 32;
    public static final int FHOST_PASSWORD_LEN = 1536;
    public static final int FHOST_PASSWD_LEN_OLD = 12;
    public static final int FHOST_DOMAIN_LEN = 256;
    public static final int FHOST_DATATIME_LEN = 19;
    public static final int FHOST_TIMEZONE_LEN = 128;
    public static final int FHOST_NTP_PERIOD_LEN = 9;
    public static final int FHOST_LANGDISP_LEN = 32;
    public static final int FHOST_LANGMAIL_LEN = 32;
    public static final int FHOST_MAILADDR_LEN = 128;
    public static final int FHOST_DEVICE_NAME_LEN = 16;
    public static final int FHOST_SERIAL_LEN = 11;
    public static final int FHOST_MODEL_NAME_LEN = 256;
    public static final int FHOST_UNIQUE_LEN = 64;
    public static final int SYNO_USERNAME_UTF8_MAX = 492;
    public static final int SYNO_USERNAME_UTF32_MAX = 64;
    public static final int SYNO_USER_PLAIN_PWD_UTF8_MAX = 768;
    public static final int FHOST_PASSWD_UTF8_MAX = 762;
    public static final int FHOST_PASSWD_UTF32_MAX = 127;
    public static final int FHOST_PASSWD_MATRIX_MAX = 1536;
    public static final int FHOST_STATUS_LEN = 64;
    public static final int FHOST_FILER_STATUS_LEN = 64;
    public static final int FHOST_DSM_VERSION_LEN = 7;
    public static final int FHOST_DSM_MODEL_LEN = 47;

    public static final int NASINFO_TIMEOUT = 120;

    public boolean isIPAvailable() {
        return ulIP > 0;
    }

    public String getMacAddress() {
        // new String decodes with the platform default charset. trim removes every char at or
        // below U+0020, which strips the zero bytes padding the unused tail of the buffer.
        return new String(szMac).trim();
    }

    public String getDSName() {
        // Trimmed the same way as getMacAddress, so the zero padding after a name shorter than 36
        // bytes is dropped.
        return new String(szName).trim();
    }

    public long getAdminPort() {
        // Holds the value of key 0x75, or 0 when no such record was parsed.
        return ulAdminHttp;
    }

    /**
     * The system the device runs, told apart by the model name it reports (key 0x78): the
     * routers' models start with "RT" or "MR" and run "SRM"; every other device runs "DSM".
     */
    public String getOSName() {
        // Trimming drops the zero padding, but the prefix test works on the start of the string,
        // so a short model such as RT plus digits still matches.
        String model = new String(szDsmModel).trim();
        if (model.startsWith("RT") || model.startsWith("MR")) {
            return "SRM";
        }
        return "DSM";
    }

    public String getDSIP() {
        String strDSIP = "";
        // ulIP keeps the first value byte of its record in its lowest 8 bits, so shifting by 0, 8,
        // 16 and 24 prints the octets in packet order. For example, bytes C0 A8 00 01 give ulIP
        // 0x0100A8C0 and the string 192.168.0.1.
        for (int index = 0; index < 4; ++index) {
            if (index > 0)
                strDSIP += ".";

            strDSIP += ((ulIP >> (index * 8)) & 0xff);
        }
        return strDSIP;
    }

    /**
     * Set by readData from the first four bytes of the packet, before any record, and written
     * first by writeData.
     */
    long iIPUnknownStatus;

    /**
     * Set from packet bytes 4 to 7, the second leading word, and written right after
     * iIPUnknownStatus.
     */
    long iDisplayed;

    /**
     * Each text buffer keeps its size for life: readData copies at most that many bytes into it
     * and writeData copies all of it. A shorter value overwrites only the leading bytes, so bytes
     * left from an earlier, longer value stay after it.
     */
    byte[] szName = new byte[36];
    byte[] szMac = new byte[36];
    byte[] szPasswd = new byte[1540];
    byte[] szUSBDevice1 = new byte[20];
    byte[] szUSBDevice2 = new byte[20];
    byte[] szUSBDeviceModel1 = new byte[260];
    byte[] szUSBDeviceModel2 = new byte[260];
    byte[] szUnique = new byte[68];
    byte[] szSerial = new byte[12];
    byte[] szFirstNicMac = new byte[36];
    byte[] szFilerStatus = new byte[68];
    byte[] szDomain = new byte[260];
    byte[] szDomain2 = new byte[260];
    byte[] szDomain3 = new byte[260];
    byte[] szDomain4 = new byte[260];
    byte[] szApltPasswd = new byte[1540];
    byte[] szDateTime = new byte[20];
    byte[] szTimeZone = new byte[132];
    byte[] szNTPPeriod = new byte[12];
    byte[] szNTP1 = new byte[260];
    byte[] szNTP2 = new byte[260];
    byte[] szLangDisplay = new byte[36];
    byte[] szLangMail = new byte[36];
    byte[] szSMTP = new byte[260];
    byte[] szAdmMail1 = new byte[132];
    byte[] szAdmMail2 = new byte[132];
    byte[] szUserName = new byte[496];
    byte[] szDsmVersion = new byte[8];
    byte[] szDsmModel = new byte[48];

    /**
     * Filled by readUnsignedInt, so each value lies in 0 to 4294967295 even though the type is
     * long. writeData sends back only the low 32 bits.
     */
    long ulIP;
    long ulDhcp;
    long ulSupportWOL;
    long ulNetMask;
    long ulGateway;
    long ulDNS;
    long ulDNS2;
    long ulDNS3;
    long ulConfigured;
    long ulConnect;
    long ulModel;
    long ulBuild;
    long ulSupportRAID;
    long ulFindHostVersion;
    long ulFilerStatusID;
    long ulOutIfIndex;
    long ulWINS;
    long ulEnableNTP;
    long ulEnableWriteCache;
    long ulSendTestMail;
    long uid;

    long ulbmapSpareDisk;
    /**
     * The only field read from eight bytes (key 0xa5) and written with writeUnsignedLong.
     */
    long ullServiceBitmap;
    long ulPacketType;
    long ulLangSort;
    long ulCodePage;
    long ulNFSCodePage;
    long ulFTPCodePage;
    long ulProgress;
    long ulGuest;
    long ulCmsSlave;
    long ulErrCode;
    long ulUSBDeviceType1;
    long ulUSBDeviceType2;
    long ulRemoteIP;
    long ulAdminHttp;
    long ulAdminHttps;
    long ulFiaPacket;
    long ulExpireTime;

    // Parses a packet of key/length/value records following two leading status words
    public void readData(byte datas[], int datalen) {
        // Capping at the array length keeps a datalen larger than the array from driving the loop
        // past its end. A negative datalen makes end negative, so no record is parsed.
        int end = Math.min(datalen, datas.length);
        int pos = 0;
        // readUnsignedInt checks against datas.length, not end, so both words are read whenever
        // the array holds 8 bytes, even if datalen is smaller. With a shorter array they become 0,
        // and the loop below does not start because pos is already 8.
        this.iIPUnknownStatus = readUnsignedInt(datas, pos);
        pos += 4;
        this.iDisplayed = readUnsignedInt(datas, pos);
        pos += 4;
        // Each record is one key byte, one length byte (0 to 255) and that many value bytes. The
        // loop needs at least the two header bytes, so a single trailing byte is ignored.
        while (pos + 2 <= end) {
            int index = getUnsignedByte(datas[pos++]);
            int len = getUnsignedByte(datas[pos++]);
            // A record whose declared length runs past end stops parsing altogether, and fields
            // set by earlier records keep their values. For example, with end 20 and pos 18 after
            // the header, a len of 4 gives 22 > 20 and the loop exits.
            if (pos + len > end)
                break;
            // Number keys read 4 bytes at pos (8 for 0xa5) whatever len says, and text keys copy
            // up to len bytes. When two keys fill the same field, such as 0x12 and 0x22 for ulIP
            // or 0x1a and 0x2a for szPasswd, or a key repeats, the record later in the packet
            // wins.
            switch (index) {
                case 0x0: // NO
                    break;
                case 0x1: // inner
                    this.ulPacketType = readUnsignedInt(datas, pos);
                    break;

                // Internal use
                case 0x10: // inner
                    this.ulDhcp = readUnsignedInt(datas, pos);
                    break;
                case 0x11: // inner
                    readByte(datas, pos, this.szName, len);
                    break;
                case 0x12: // inner
                    this.ulIP = readUnsignedInt(datas, pos);
                    break;
                case 0x13: // inner
                    this.ulNetMask = readUnsignedInt(datas, pos);
                    break;
                case 0x14: // inner
                    this.ulGateway = readUnsignedInt(datas, pos);
                    break;
                case 0x15: // inner
                    this.ulDNS = readUnsignedInt(datas, pos);
                    break;
                case 0x16: // inner
                    this.ulDNS2 = readUnsignedInt(datas, pos);
                    break;
                case 0x17: // inner
                    readByte(datas, pos, this.szDomain, len);
                    break;
                case 0x18: // inner for FindHost
                    this.ulConnect = readUnsignedInt(datas, pos);
                    break;
                case 0x19: // inner
                    readByte(datas, pos, this.szMac, len);
                    break;
                case 0x1a: // inner
                    readByte(datas, pos, this.szPasswd, len);
                    break;
                case 0x1b: // inner
                    this.ulWINS = readUnsignedInt(datas, pos);
                    break;

                // Keys 0x1c and 0x1d have no case. Like every other unlisted key, such as 0x28 or
                // 0x3a to 0x3f, they fall to default and are skipped by their length.
                case 0x1e: // inner: Sender InetAddr
                    this.ulRemoteIP = readUnsignedInt(datas, pos);
                    break;
                case 0x1f: // inner for FindHost reply
                    this.ulErrCode = readUnsignedInt(datas, pos);
                    break;
                case 0x20: // inner
                    this.ulDhcp = readUnsignedInt(datas, pos);
                    break;
                case 0x21: // inner
                    readByte(datas, pos, this.szName, len);
                    break;
                case 0x22: // inner
                    this.ulIP = readUnsignedInt(datas, pos);
                    break;
                case 0x23: // inner
                    this.ulNetMask = readUnsignedInt(datas, pos);
                    break;
                case 0x24: // inner
                    this.ulGateway = readUnsignedInt(datas, pos);
                    break;
                case 0x25: // inner
                    this.ulDNS = readUnsignedInt(datas, pos);
                    break;
                case 0x26: // inner
                    this.ulDNS2 = readUnsignedInt(datas, pos);
                    break;
                case 0x27: // inner
                    readByte(datas, pos, this.szDomain, len);
                    break;
                case 0x29: // inner
                    readByte(datas, pos, this.szMac, len);
                    break;
                case 0x2a: // inner
                    readByte(datas, pos, this.szPasswd, len);
                    break;
                case 0x2b: // inner
                    this.ulWINS = readUnsignedInt(datas, pos);
                    break;
                case 0x2c: // inner
                    readByte(datas, pos, this.szApltPasswd, len);
                    break;
                case 0x2d: // inner
                    readByte(datas, pos, this.szDomain2, len);
                    break;
                case 0x2e: // inner
                    readByte(datas, pos, this.szDomain3, len);
                    break;
                case 0x2f: // inner
                    readByte(datas, pos, this.szDomain4, len);
                    break;
                case 0x30: // inner
                    this.ulDNS3 = readUnsignedInt(datas, pos);
                    break;
                case 0x31: // inner
                    readByte(datas, pos, this.szDateTime, len);
                    break;
                case 0x32: // inner
                    readByte(datas, pos, this.szTimeZone, len);
                    break;
                case 0x33: // inner
                    this.ulEnableNTP = readUnsignedInt(datas, pos);
                    break;
                case 0x34: // inner
                    readByte(datas, pos, this.szNTPPeriod, len);
                    break;
                case 0x35: // inner
                    readByte(datas, pos, this.szNTP1, len);
                    break;
                case 0x36: // inner
                    readByte(datas, pos, this.szNTP2, len);
                    break;
                case 0x37: // inner
                    readByte(datas, pos, this.szLangDisplay, len);
                    break;
                case 0x38: // inner
                    this.ulLangSort = readUnsignedInt(datas, pos);
                    break;
                case 0x39: // inner
                    readByte(datas, pos, this.szLangMail, len);
                    break;
                case 0x40: // inner
                    this.ulCodePage = readUnsignedInt(datas, pos);
                    break;
                case 0x41: // inner
                    this.ulNFSCodePage = readUnsignedInt(datas, pos);
                    break;
                case 0x42: // inner
                    this.ulFTPCodePage = readUnsignedInt(datas, pos);
                    break;
                case 0x43: // inner
                    readByte(datas, pos, this.szSMTP, len);
                    break;
                case 0x44: // inner
                    readByte(datas, pos, this.szAdmMail1, len);
                    break;
                case 0x45: // inner
                    readByte(datas, pos, this.szAdmMail2, len);
                    break;
                case 0x46: // inner
                    this.ulSendTestMail = readUnsignedInt(datas, pos);
                    break;
                case 0x47: // inner
                    this.ulEnableWriteCache = readUnsignedInt(datas, pos);
                    break;
                case 0x48: // inner
                    this.ulModel = readUnsignedInt(datas, pos);
                    break;
                case 0x49: // inner
                    this.ulBuild = readUnsignedInt(datas, pos);
                    break;
                case 0x4a: // inner
                    readByte(datas, pos, this.szUserName, len);
                    break;
                // Keys 0x4b and 0x4c, like 0x0 and 0x72, are recognised but store nothing; pos
                // still advances by len below.
                case 0x4b: // inner
                case 0x4c: // inner
                    break;
                case 0x50: // inner for FindHost
                    readByte(datas, pos, this.szUSBDevice1, len);
                    break;
                case 0x51: // inner for FindHost
                    readByte(datas, pos, this.szUSBDevice2, len);
                    break;
                case 0x52: // inner for FindHost
                    readByte(datas, pos, this.szUSBDeviceModel1, len);
                    break;
                case 0x53: // inner for FindHost
                    readByte(datas, pos, this.szUSBDeviceModel2, len);
                    break;
                case 0x54: // inner for FindHost
                    this.ulUSBDeviceType1 = readUnsignedInt(datas, pos);
                    break;
                case 0x55: // inner for FindHost
                    this.ulUSBDeviceType2 = readUnsignedInt(datas, pos);
                    break;

                case 0x60: // inner for FindHost
                    this.uid = readUnsignedInt(datas, pos);
                    break;
                case 0x70: // inner for FindHost
                    readByte(datas, pos, this.szUnique, len);
                    break;
                case 0x71: // inner
                    this.ulSupportRAID = readUnsignedInt(datas, pos);
                    break;
                case 0x72: // inner reserved
                    break;
                case 0x73: // inner
                    readByte(datas, pos, this.szSerial, len);
                    break;
                case 0x74: // inner
                    this.ulbmapSpareDisk = readUnsignedInt(datas, pos);
                    break;
                case 0x75: // http port
                    this.ulAdminHttp = readUnsignedInt(datas, pos);
                    break;
                case 0x76: // https port
                    this.ulAdminHttps = readUnsignedInt(datas, pos);
                    break;
                case 0x77: // dsm version
                    readByte(datas, pos, this.szDsmVersion, len);
                    break;
                case 0x78: // dsm model
                    readByte(datas, pos, this.szDsmModel, len);
                    break;
                case 0x79: // progress
                    this.ulProgress = readUnsignedInt(datas, pos);
                    break;
                case 0x7a: // Guest session
                    this.ulGuest = readUnsignedInt(datas, pos);
                    break;
                case 0x7b: // WOL
                    this.ulSupportWOL = readUnsignedInt(datas, pos);
                    break;
                case 0x80:
                    this.ulCmsSlave = readUnsignedInt(datas, pos);
                    break;
                case 0xa0: // inner: for record Filer status ID
                    this.ulFilerStatusID = readUnsignedInt(datas, pos);
                    break;
                case 0xa1: // inner
                    readByte(datas, pos, this.szFilerStatus, len);
                    break;
                case 0xa2: // inner: first nic MAC
                    readByte(datas, pos, this.szFirstNicMac, len);
                    break;
                case 0xa3: // inner: for record Out Interface Index
                    this.ulOutIfIndex = readUnsignedInt(datas, pos);
                    break;
                case 0xa4: // inner: for findhost version
                    this.ulFindHostVersion = readUnsignedInt(datas, pos);
                    break;
                case 0xa5: // inner: for get service bitmap
                    // The only 8-byte read. readUnsignedLong returns 0 if fewer than 8 bytes
                    // remain in datas from pos.
                    this.ullServiceBitmap = readUnsignedLong(datas, pos);
                    break;
                case 0xa6: // inner
                    this.ulExpireTime = readUnsignedInt(datas, pos);
                    break;
                case 0xa7: // inner
                    this.ulConfigured = readUnsignedInt(datas, pos);
                    break;
                default: // unknown key
                    break;
            } // end switch

            // Advancing by the declared len, not by what the case consumed, keeps the parser on
            // the next key after ignored, unknown or over-long records.
            pos += len;
        }
    }

    /**
     * Assembles four bytes least significant first. The loop adds bytes 3, 2 and 1, multiplying by
     * 256 after each, and byte 0 is added last, so bytes 01 02 03 04 give 0x04030201. It returns 0
     * when the four bytes would pass the array end.
     */
    private long readUnsignedInt(byte data[], int startpos) {
        if (startpos < 0 || startpos + 4 > data.length)
            return 0;
        long value = 0;
        for (int i = 3; i > 0; --i)
            value = (value + getUnsignedByte(data[startpos + i])) * 256;

        return value + getUnsignedByte(data[startpos]);
    }

    /**
     * Same folding as readUnsignedInt over eight bytes: bytes 7 down to 1 are each added and
     * multiplied by 256, then byte 0 is added. It returns 0 when fewer than eight bytes remain in
     * the array.
     */
    private long readUnsignedLong(byte data[], int startpos) {
        if (startpos < 0 || startpos + 8 > data.length)
            return 0;
        long value = 0;
        for (int i = 7; i > 0; --i)
            value = (value + getUnsignedByte(data[startpos + i])) * 256;

        return value + getUnsignedByte(data[startpos]);
    }

    /**
     * Maps the signed byte range -128 to 127 onto 0 to 255, so byte 0xFF, seen as -1, becomes 255.
     * The result equals value & 0xff.
     */
    private int getUnsignedByte(byte value) {
        int i = (int) value;
        if (i < 0)
            i += 256;

        return i;
    }

    private void readByte(byte[] mybyte, int startpos, byte[] outbyte, int length) {
        // Copies min(length, outbyte.length) bytes from startpos to the front of outbyte, so an
        // over-long value is cut to the buffer size. readData has already checked that startpos +
        // length stays within end.
        if (length < outbyte.length) {
            System.arraycopy(mybyte, startpos, outbyte, 0, length);
        } else {
            System.arraycopy(mybyte, startpos, outbyte, 0, outbyte.length);
        }
    }

    public byte[] mDataByte;

    /**
     * Builds the block from the fields alone, with no keys or lengths. Each value's offset is set
     * only by the order of the calls below. Moving a line or resizing a buffer shifts every later
     * offset, so whatever reads this block must use the same order and sizes.
     */
    public byte[] writeData() {
        // A new zero-filled array of exactly FHOST_STRUCTURE_SIZE bytes, which the calls below
        // fill to the last byte.
        byte data[] = new byte[FHOST_STRUCTURE_SIZE];
        int curpos = 0;
        // Each helper returns how many bytes it wrote, and that moves curpos to the next slot. The
        // text buffers start at offset 8, and the numbers at 8 + 6768 = 6776.
        curpos += writeUnsignedInt(data, curpos, this.iIPUnknownStatus);
        curpos += writeUnsignedInt(data, curpos, this.iDisplayed);

        curpos += writeByte(data, curpos, this.szName);
        curpos += writeByte(data, curpos, this.szMac);
        curpos += writeByte(data, curpos, this.szPasswd);
        curpos += writeByte(data, curpos, this.szUSBDevice1);
        curpos += writeByte(data, curpos, this.szUSBDevice2);
        curpos += writeByte(data, curpos, this.szUSBDeviceModel1);
        curpos += writeByte(data, curpos, this.szUSBDeviceModel2);
        curpos += writeByte(data, curpos, this.szUnique);
        curpos += writeByte(data, curpos, this.szSerial);
        curpos += writeByte(data, curpos, this.szFirstNicMac);
        curpos += writeByte(data, curpos, this.szFilerStatus);
        curpos += writeByte(data, curpos, this.szDomain);
        curpos += writeByte(data, curpos, this.szDomain2);
        curpos += writeByte(data, curpos, this.szDomain3);
        curpos += writeByte(data, curpos, this.szDomain4);
        curpos += writeByte(data, curpos, this.szApltPasswd);
        curpos += writeByte(data, curpos, this.szDateTime);
        curpos += writeByte(data, curpos, this.szTimeZone);
        curpos += writeByte(data, curpos, this.szNTPPeriod);
        curpos += writeByte(data, curpos, this.szNTP1);
        curpos += writeByte(data, curpos, this.szNTP2);
        curpos += writeByte(data, curpos, this.szLangDisplay);
        curpos += writeByte(data, curpos, this.szLangMail);
        curpos += writeByte(data, curpos, this.szSMTP);
        curpos += writeByte(data, curpos, this.szAdmMail1);
        curpos += writeByte(data, curpos, this.szAdmMail2);
        curpos += writeByte(data, curpos, this.szUserName);
        curpos += writeByte(data, curpos, this.szDsmVersion);
        curpos += writeByte(data, curpos, this.szDsmModel);

        // The numbers follow in an order unlike readData's key order. ulFiaPacket is among them,
        // though no readData key sets it.
        curpos += writeUnsignedInt(data, curpos, this.ulUSBDeviceType1);
        curpos += writeUnsignedInt(data, curpos, this.ulUSBDeviceType2);
        curpos += writeUnsignedInt(data, curpos, this.ulDhcp);
        curpos += writeUnsignedInt(data, curpos, this.ulIP);
        curpos += writeUnsignedInt(data, curpos, this.ulNetMask);
        curpos += writeUnsignedInt(data, curpos, this.ulGateway);
        curpos += writeUnsignedInt(data, curpos, this.ulDNS);
        curpos += writeUnsignedInt(data, curpos, this.ulDNS2);
        curpos += writeUnsignedInt(data, curpos, this.ulDNS3);
        curpos += writeUnsignedInt(data, curpos, this.ulConnect);
        curpos += writeUnsignedInt(data, curpos, this.ulWINS);
        curpos += writeUnsignedInt(data, curpos, this.ulErrCode);
        curpos += writeUnsignedInt(data, curpos, this.ulRemoteIP);
        curpos += writeUnsignedInt(data, curpos, this.ulAdminHttp);
        curpos += writeUnsignedInt(data, curpos, this.ulAdminHttps);
        curpos += writeUnsignedInt(data, curpos, this.ulFiaPacket);
        curpos += writeUnsignedInt(data, curpos, this.ulConfigured);
        curpos += writeUnsignedInt(data, curpos, this.ulModel);
        curpos += writeUnsignedInt(data, curpos, this.ulBuild);
        curpos += writeUnsignedInt(data, curpos, this.ulSupportRAID);
        curpos += writeUnsignedInt(data, curpos, this.ulFindHostVersion);
        curpos += writeUnsignedInt(data, curpos, this.ulFilerStatusID);
        curpos += writeUnsignedInt(data, curpos, this.ulOutIfIndex);
        curpos += writeUnsignedInt(data, curpos, this.ulPacketType);
        curpos += writeUnsignedInt(data, curpos, this.ulExpireTime);
        curpos += writeUnsignedInt(data, curpos, this.ulEnableNTP);
        curpos += writeUnsignedInt(data, curpos, this.ulLangSort);
        curpos += writeUnsignedInt(data, curpos, this.ulCodePage);
        curpos += writeUnsignedInt(data, curpos, this.ulNFSCodePage);
        curpos += writeUnsignedInt(data, curpos, this.ulFTPCodePage);
        curpos += writeUnsignedInt(data, curpos, this.ulEnableWriteCache);
        curpos += writeUnsignedInt(data, curpos, this.ulSendTestMail);
        curpos += writeUnsignedInt(data, curpos, this.uid);
        curpos += writeUnsignedInt(data, curpos, this.ulbmapSpareDisk);
        // The bitmap lands at offset 6776 + 34 * 4 = 6912 and takes 8 bytes. That leaves 6920 to
        // 6935 for the last four numbers.
        curpos += writeUnsignedLong(data, curpos, this.ullServiceBitmap);
        curpos += writeUnsignedInt(data, curpos, this.ulProgress);
        curpos += writeUnsignedInt(data, curpos, this.ulGuest);
        curpos += writeUnsignedInt(data, curpos, this.ulCmsSlave);
        curpos += writeUnsignedInt(data, curpos, this.ulSupportWOL);
        return data;
    }

    /**
     * Writes the low 32 bits most significant byte first, so 0x0100A8C0 becomes 01 00 A8 C0. Bits
     * above 32 are dropped, and the method always returns 4.
     */
    private int writeUnsignedInt(byte[] out, int curpos, long value) {
        out[curpos + 0] = (byte) ((value >> 24) & 0xff);
        out[curpos + 1] = (byte) ((value >> 16) & 0xff);
        out[curpos + 2] = (byte) ((value >> 8) & 0xff);
        out[curpos + 3] = (byte) ((value) & 0xff);
        return 4;
    }

    /**
     * Writes all 64 bits most significant byte first and always returns 8.
     */
    private int writeUnsignedLong(byte[] out, int curpos, long value) {
        out[curpos + 0] = (byte) ((value >> 56) & 0xff);
        out[curpos + 1] = (byte) ((value >> 48) & 0xff);
        out[curpos + 2] = (byte) ((value >> 40) & 0xff);
        out[curpos + 3] = (byte) ((value >> 32) & 0xff);
        out[curpos + 4] = (byte) ((value >> 24) & 0xff);
        out[curpos + 5] = (byte) ((value >> 16) & 0xff);
        out[curpos + 6] = (byte) ((value >> 8) & 0xff);
        out[curpos + 7] = (byte) ((value) & 0xff);
        return 8;
    }

    /**
     * Copies the whole buffer, zero padding included, and returns its length so curpos moves past
     * it.
     */
    private int writeByte(byte[] out, int curpos, byte[] input) {
        System.arraycopy(input, 0, out, curpos, input.length);
        return input.length;
    }


}
