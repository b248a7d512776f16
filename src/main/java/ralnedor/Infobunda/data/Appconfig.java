package ralnedor.Infobunda.data;

// marker of the classes that talk to the Infobunda servers; it holds no constants (a constant "imei" would hide Global.imei)
public interface Appconfig {
}
