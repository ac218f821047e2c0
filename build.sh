#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for here, run by pom.xml with the target folder:
# unpacks the AndroidX AARs, packages the resources with Debian's aapt v1 (R classes of the AndroidX
# packages; the app's own R.java is checked in) and makes the backend replacement's certificate,
# trust store and hosts file.
set -euo pipefail
T=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for f in "$T"/aars/*.aar; do
    n=$(basename "$f" .aar)
    d="$T/aar/$n"
    unzip -qo "$f" -d "$d"
    case "$n" in monitor-*|espresso-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/*'; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/>
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$T/generated-sources/r" -F "$T/dvpn.ap_"
# aapt's copy of the app's R (under the manifest package) is not compiled
rm -rf "$T/generated-sources/r/com/soldadex"

if [ ! -f "$T/truststore.jks" ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.backend.example \
        -ext SAN=dns:api.backend.example,dns:ip-api.com -storetype PKCS12 -keystore "$T/backend.p12" \
        -storepass changeit -keypass changeit
    keytool -exportcert -alias backend -keystore "$T/backend.p12" -storepass changeit -file "$T/backend.cer"
    keytool -importcert -noprompt -alias backend -file "$T/backend.cer" -storetype JKS \
        -keystore "$T/truststore.jks" -storepass changeit
fi
printf '127.0.0.1 localhost api.backend.example ip-api.com\n' > "$T/hosts"
