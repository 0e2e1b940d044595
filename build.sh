#!/bin/bash
# Builds target/app.apk with aapt2 and the app's classes, then runs the Robolectric test.
set -e
npm ci
mvn -q dependency:copy-dependencies
C=node_modules/@capacitor/android/capacitor/src/main T=target P=com.getcapacitor.android
for a in $T/dependency/*.aar; do
  n=${a%.aar}
  unzip -qo $a -d $n
  unzip -qo $n/classes.jar -d $T/classes
  [ -d $n/res ] && aapt2 compile --dir $n/res -o $n.zip
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
done
aapt2 compile --dir $C/res -o $T/cap.zip
aapt2 compile --dir src/main/res -o $T/app.zip
awk '/ class /{t=$5}/0x/{n=$4;if(t=="style")gsub("_",".",n);sub(";","",$6);print "com.renbevo.app:"t"/"n" = "$6}' src/main/java/com/renbevo/app/R.java >$T/ids
aapt2 link -o $T/app.apk -I $T/dependency/android-all-*.jar --manifest src/main/AndroidManifest.xml $T/dependency/*.zip $T/cap.zip -R $T/app.zip --auto-add-overlay \
  --extra-packages $P --java $T/src -A src/main/assets -A $C/assets --stable-ids $T/ids
cp -r $C/java/. src/main/java/. $T/src
mvn test
