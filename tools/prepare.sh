#!/bin/bash
# Build step (run by Maven at generate-sources): puts the classes of the androidx AARs and of the
# relocated Glide jar into target/classes, links src/main/res with the AARs' resources by aapt into
# target/res.ap_ and the R classes, writes Robolectric's test_config.properties, and makes the key
# pair of the backend replacement (target/server.p12) with its trust store (target/trust.p12).
set -euo pipefail
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x

RES_ARGS=()
PACKAGES=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
if [ ! -f $T/glide/.done ] || [ $T/glide/glide-androidx.jar -nt $T/glide/.done ]; then
    unzip -qo $T/glide/glide-androidx.jar -d $T/classes -x 'META-INF/*'
    touch $T/glide/.done
fi

ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$ROOT/$T/res.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=jp.co.torsavex
EOF

if [ ! -f $T/trust.p12 ]; then
    rm -f $T/server.p12 $T/server.crt
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=localhost -ext SAN=ip:127.0.0.1,dns:localhost \
        -storetype PKCS12 -keystore $T/server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias server -keystore $T/server.p12 -storepass changeit -file $T/server.crt
    keytool -importcert -noprompt -alias server -file $T/server.crt \
        -storetype PKCS12 -keystore $T/trust.p12 -storepass changeit
fi

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
    --extra-packages "$EXTRA" -I "$FRAMEWORK_RES" \
    -J $T/generated-sources/r -F $T/res.ap_
