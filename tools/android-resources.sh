#!/usr/bin/env bash
# Turns the AARs Maven copied into class files, links the app's and the libraries' resources with aapt2
# (R classes for all), writes Robolectric's test_config.properties, and makes the stand-in server's key,
# certificate and hosts file (tests and the start command point the JVM at them by settings).
set -euo pipefail
BD=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$BD/aar" "$BD/flat" "$BD/classes" "$BD/generated-sources/r" "$BD/robolectric/com/android/tools" "$BD/stub"

flats=() packages=()
for aar in "$BD"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$BD/aar/$name"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$BD/classes"
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$BD/flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$BD/flat/$name.zip"
        flats+=(-R "$BD/flat/$name.zip")
    fi
done

# Test-only AARs (Robolectric's androidx.test): their classes go on the test class path.
for aar in "$BD"/test-aars/*.aar; do
    unzip -q -o -j "$aar" classes.jar -d "$BD/aar/test-$(basename "$aar" .aar)"
    unzip -q -o "$BD/aar/test-$(basename "$aar" .aar)/classes.jar" -d "$BD/robolectric"
done

rm -f "$BD/flat/app.zip"
aapt2 compile --dir src/main/res -o "$BD/flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$BD/generated-sources/r"/*
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --extra-packages "$extra" --java "$BD/generated-sources/r" -o "$BD/app.ap_" \
    "${flats[@]}" -R "$BD/flat/app.zip"

cat > "$BD/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$BD/app.ap_
android_custom_package=com.dalmevik.recruiter
PROPS

hosts="support.example support-stage.example"
for env in prod.example prod-azure.example staging-aws.example staging-azure.example integration-aws.example integration-azure.example; do
    hosts="$hosts user-api.$env recruiter-api.$env"
done
echo "127.0.0.1 $hosts" > "$BD/stub/hosts"
if [ ! -f "$BD/stub/keystore.p12" ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$BD/stub/keystore.p12" -storepass changeit -keypass changeit \
        -dname "CN=stand-in server" -ext "SAN=${san%,}" > /dev/null 2>&1
fi
