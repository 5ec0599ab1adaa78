/*
 * Declares methods whose names cover UHF tags, PSAM cards, a printer, a barcode scanner,
 * temperature and raw port I/O, but every method body ignores its arguments and returns at once
 * with a fixed result. Int methods give -1 in most cases, with 0 or 9600 in a few. String methods
 * give an empty string, boolean methods give false, and List methods give null. The class has no
 * fields, so nothing set through one call, such as a calibration value or a baud rate, is seen by
 * a later call, and no call order is needed.
 */
package android.hardware;

import java.util.List;

/**
 * 串口服务组件
 *
 */
public class SerialManager {
    public void rebootModeUhf(){}
    /**
     * Returns -1 for any password, bank or EPC, and none of the arrays is read.
     */
    public int kill_6CUhf(byte[] accessPassword, int memBank, byte[] epcData){return -1;}
    /**
     * The pATR and pATR_len output arrays are never written, so after the call they hold whatever
     * the caller put in them before.
     */
    public int powerOnPsam(int iPsamId,  byte[] pATR, int[] pATR_len, int iPresetFreq){return -1;}

    public int write_6BUhf(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2, int paramInt3, int paramInt4){return -1;}
    public int getLockPayLoad_6CUhf(int paramInt1, int paramInt2){return -1;}
    public void cleanTemp(int index){}

    public void clearCacheUhf(){}

    public int setIoParameterUhf(int io,int data4,int data1,byte[] data2){return -1;}
    public int read_6CUhf(byte[] paramArrayOfByte1, int paramInt1, byte[] paramArrayOfByte2, int paramInt2, int paramInt3, int paramInt4, byte[] paramArrayOfByte3, int paramInt5, int paramInt6){return -1;}
    public int queryLock_6BUhf(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2){return -1;}

    /**
     * 读取Epc
     */
    public int getEpc(byte[] pEpc){return -1;}

    public int testRssiUhf(byte[] paramArrayOfByte){return -1;}

    /**
     * Returns 0 rather than the -1 given by nearly every other int method here, so a check for -1
     * takes the other branch for this call.
     */
    public int setPower(int paramInt1, int paramInt2, int data2){return 0;};

    public int getAlarm1804Uhf(){return -1;}

    public int uhfTransfer(byte[] paramArrayOfByte1, int paramInt1, int paramInt2, byte[] paramArrayOfByte2, int paramInt3, int paramInt4){return -1;}

    public String getVersionUhf(){return "";}

    public int stm32_upgrade(byte[] data1, int pathLength){return -1;}

    public int write_6CUhf(byte[] accessPassword, int memBank, byte[] hexTagID, int wordAddress, int hexTagID_len,
                           int blockCount, byte[] wrData){return -1;}

    public int writeEx_6CUhf(byte[] accessPassword, int memBank, byte[] hexTagID, int wordAddress, int hexTagID_len,
                             int blockCount, byte[] wrData, int wrDataLen, int timeout){return -1;}

    public int transferUhf(byte[] dummyData, int dummyDataLen, int macId, byte[] respData, int respDataLenInOut,
                           int timeout){return -1;};

    public int setSelect_6CUhf(int onOff){return -1;};

    public int writeDriverUhf( byte[] wData, int dataLen, int timeout){return -1;}
    public int setFrequencyUhf(int freq){return -1;}
    /**
     * The value is dropped, and getCalibrationParameter below still returns 0 after any call here.
     */
    public void setCalibrationParameter(double parameter){}
    public void installBackgroundUhf(String path){}
    /**
     * Always returns false, and closeUhf and resetUhf below do nothing either.
     */
    public boolean openUhf(){return false;}

    public String getPsamVersion(){return "";}
    public String getPrintVersion(){return "";}

    public void closePort(int dummy1){}

    public int printClose(){return -1;}

    public int scanJammerUhf(byte[] result){return -1;}

    public double getCalibrationParameter(){return 0;}

    public void stopRecevice1804Uhf(){}
    public int setTransmissionPowerUhf(int dummy1){return -1;}

    public int getChannelUhf(){return -1;}

    public int setChannelUhf(int channel){return -1;}

    public int getParameterUhf(byte[] parameter){return -1;}

    public int printIsReady(){return -1;}

    public boolean setDataEscalationInterval1804Uhf(int time){return false;}

    public int setParameterUhf(int dummy1, int dummy2, int dummy3){return -1;}

    public String getModuleInformationUhf(int operationType){return "";}

    public int openPsam(){return -1;}

    /**
     * The dummy array is not written, so a caller reading a temperature from it gets its prior
     * contents.
     */
    public void getTemperature(int index, int[] dummy){}

    public int printReadData(byte[] dummy){return  -1;}

    public int writeNoSelect_6CUhf(byte[] dataToWrite, int memoryBank, byte[] dummyData, int startAddress, int blockCount, int numBytes, byte[] accessPassword, int pMemBank, int epcData) {return  -1;}
    public int read_6BUhf(byte[] dummyData, int dummyParam, int startAddress, byte[] /* read data */ dataBuffer, int dataBufferSize, int timeoutMs ){return -1;}

    public void enableUhf(boolean en){}

    public void closeUhf(){}

    public void clearTempPsam(){}

    public int stopMultiInventory_6CUhf(){return -1;}

    public int openTemperature(){return -1;}

    public void printGetPageStatus(){}

    public void sendHeartbeat1804Uhf(){}

    public int queryUhf(){return -1;}

    public void stopReadEpc(){}

    public void resetUhf() {}

    public int getTransmissionPowerUhf(){return -1;}

    public int printReadDataEx(byte[] pMemBank, int pCardInfo, int pBlockCount){return -1;}

    /**
     * Returns 0, as do the four bar-scan methods after it, while the UHF and print methods give
     * -1.
     */
    public int barScanOpen(){return 0;}
    public int barScanClose(){return 0;}
    /**
     * The barScanInfo buffer is not filled and keeps its prior contents despite the 0 result.
     */
    public int barScanGetScannerInfo(byte[] barScanInfo){
        return 0;
    }
    public int barScanGetData(byte[] barScanData){
        return 0;
    }
    public int barScanSetSelectTime(int time){return 0;}

    public void barScanResume(int index){}

    public void barScanStop(){}

    /**
     * Returns 9600 for every index and baud string, so passing "115200" still yields 9600, the
     * same value barScanGetBaud reports.
     */
    public int barScanSetBaud(int index,String baud){
        return 9600;

    };

    public int barScanGetBaud(){
        return 9600;
    };

    public void setStopServerTts(boolean stop){}


    public void deleteSurroundingText(){}


    public int lock_6BUhf(byte[] tagId, int cid, int lockOpType, byte[] pRet){return -1;}
    /**
     * data_ is not filled and size_ is ignored, so the -1 result is the only output.
     */
    public int readPortUhf(byte[] data_,int size_){return -1;}
    public int writePortUhf(byte[] data_,int size_){return -1;}

    public int powerOffPsam(int iPsamId){return -1;}

    public void alarm1804Uhf(int time, boolean dummyParama){}
    public void alarmHighTemperature1804Uhf(boolean enable){}

    public boolean updateTemperaturekeyState(int[] pNumerator){return false;}

    public void rebackTemperaturekeyState(){}

    public int lock_6CUhf(byte[] dataToWrite, int memoryBank, byte[] toWriteData, int retType){return -1;}

    public void closeTemperature(){}

    /**
     * Returns -1 for every path and baud rate, while write, read and readEx below return 0 for any
     * fd, including this -1.
     */
    public int open(String path, int baudrate){return -1;}

    public int openEx(String siPassHome,int baudRate,int flag){return -1;}

    public int write(int fd, byte[] data, int dataLen){return 0;}

    /**
     * The data array is left unchanged while 0 is returned, whatever dataLen is.
     */
    public int read(int fd, byte[] data, int dataLen){return 0;}

    public int readEx(int fd, byte[] data, int dataLen, int timeout){return 0;};



    /**
     * Neither apduCommand nor apduReturnLen is written, so both keep the caller's contents after
     * the -1 result.
     */
    public int sendCommandPsam(byte[] dummyParam, int dummyParamLen, byte[] apduCommand, int[] apduReturnLen, int pMemBank){return -1;}

    public int printStep(int dir){return -1;}

    public int closePsam(){return -1;}

    public void sendBreak(int duration){}




    public int readDriverUhf(byte[] dummyParam, int dummyParamLen, int pTemperature){return -1;}

    public void inventory_6C(){}

    /**
     * temperatureStr and pTemperature are not written, and readRawTemp below behaves the same way.
     */
    public int readRegTemp(byte[] dummyParam, int dummyParamLen, byte[] temperatureStr, int[] pTemperature){return -1;}

    public int readRawTemp(byte[] dummyParam, int dummyParamLen, byte[] temperatureStr, int[] pTemperature){return -1;}

    public int setQueryUhf(int encodeFormat){return -1;}

    public int printUnreeling(int steps){return -1;}

    public int printOpen(){return -1;}

    public int getStatusUhf(){return -1;}

    public int printPrintImageEx(byte[] dummyData, int dummyDataLen){return -1;}

    public int setContinuousCarrierUhf(int onOff){return -1;}

    public int upgradeUhf(byte[] pathName, int pathLength){return -1;}

    public String getStatusDescribeUhf() {return "";}


    public void setBaudUhf(int baudRateCode){}

    public void printGoToNextPage(){}
    public int printPrintString24(byte[] data, int dataLength){return -1;}



    public int printSetGrayLevel(int grayLevel){return -1;}

    /**
     * Returns null, not an empty list, for any wait time, and the other *_wait methods further
     * down do the same, so callers must check for null before iterating.
     */
    public List<String> readTid_6CUhf_wait(int wait_time){return null;}

    public boolean sendResultFast(String msg){return false;}

    public int printSendCommand(byte[] dataBuffer, int dataBufferSize, byte[] outputBuffer, int[] outputBufferSize){return -1;}

    public int setAutoFrequencyHoppingUhf(int param){return  -1;}

    public List<String> inventory_6BUhf_wait(int wait_time) {return null;}

    public int printPrintString24Location(byte[] data, int length){return -1;}

    public void multiInventory_6C(int antennaPort){}

    /**
     * Returns an empty string for every error code, including the -1 the methods above return.
     */
    public String getErrorDescriptionUhf(int errorCode){return "";}

    public int select_6CUhf(int hexTagID_len, int memBank, int cmd, int p, byte[] tagId){return  -1;}

    public List<String> inventory_6CUhf_wait(int address) {return null;}

    public List<String> multiInventory_6CUhf_wait(int useTime, int error2){return null;};

}
