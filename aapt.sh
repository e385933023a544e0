# Unpacks each AAR that Maven copied, puts its classes on the class path (target/classes), and builds
# com.qisiemoji.inputmethod.R (the code's namespace, --custom-package; the manifest's package, the app's id, is
# com.leagoo.qisiemoji.inputmethod), an R for each AAR's package, and the resource APK that Robolectric reads.
set -e
T=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd); mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -oq "$f")
  (cd $T/classes && unzip -oq "$d/classes.jar" -x 'META-INF/*')
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -oq "$j" -x 'META-INF/*'); done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
P+=(com.google.android.gms com.elvirio)  # the code reads the app's ids through these two R classes too
aapt package -f -m --auto-add-overlay --custom-package com.qisiemoji.inputmethod -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.qisiemoji.inputmethod\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
