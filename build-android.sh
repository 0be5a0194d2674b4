#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes on the class path, compiles the app's res/ and assets with the libraries'
# res/ through Debian's aapt into R.java and target/resources.ap_ (read by Robolectric), and makes
# the key store and hosts file that point the tests' api.weixin.qq.com at the local stand-in.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$t/generated-sources/r" -F "$t/resources.ap_"
[ -f "$t/weixin.p12" ] || keytool -genkeypair -keystore "$t/weixin.p12" -storetype PKCS12 \
  -storepass changeit -alias api -keyalg RSA -validity 3650 -dname CN=api.weixin.qq.com \
  -ext SAN=dns:api.weixin.qq.com 2>/dev/null
echo "127.0.0.1 api.weixin.qq.com localhost" > "$t/hosts"
