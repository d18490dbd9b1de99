# Adds the custom DataX plug-ins of zip $1 to the deploy dir (DmoUploadDataxPlugin.operByShell):
# unzips into <deploy>/cus-plugins, copies its share/ and batch-sync/ into <deploy>, deletes cus-plugins.
[ -f "$1" ] || exit 0
deploy=$(cd "$(dirname "$0")/.." && pwd) || exit 1
cus="$deploy/cus-plugins"
rm -rf "$cus"
unzip -oq "$1" -d "$cus" || { rm -rf "$cus"; exit 1; }
for d in share batch-sync; do
    if [ -d "$cus/$d" ]; then
        mkdir -p "$deploy/$d" && cp -R "$cus/$d/." "$deploy/$d/"
    fi
done
rm -rf "$cus"
