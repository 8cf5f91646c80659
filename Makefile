# Native code, run by `mvn verify` (exec-maven-plugin): HelloJNI's library and the licence stand-in.
JNI := -I$(JAVA_HOME)/include -I$(JAVA_HOME)/include/linux
STUBS := target/stubs/$(shell uname -m)
EMPTY := libuuid.so.1 libLicBuildBase.so libLicLog.so libgmssl.so libgmssl.so.3 libgmssl.so.3.0 \
	libjansson.so libuuid.so libuuid.so.1.0.0 libLicCrypt.so libDevCode.so libLicLicense.so

all: target/native/libhellojni.so $(STUBS)/libJLicenseComm.so $(addprefix $(STUBS)/,$(EMPTY))

target/native/libhellojni.so: src/main/c/HelloJNI.c
	mkdir -p $(@D) && gcc -shared -fPIC $(JNI) -o $@ $<

$(STUBS)/libJLicenseComm.so: stubs/license/JLicenseComm.c
	mkdir -p $(@D) && gcc -shared -fPIC $(JNI) -o $@ $<

$(addprefix $(STUBS)/,$(EMPTY)):
	mkdir -p $(@D) && gcc -shared -fPIC -x c /dev/null -o $@
