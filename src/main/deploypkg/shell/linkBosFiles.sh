# Links the mservice jars into a DataX reader's libs (DataXDeployer.linkBosFilesToReaderLibs):
# $1 bos jar glob(s), $2 libs dir, $3 trd jar glob, $4 libs dir, $5 glob of jars to remove, $6 tgz, $7 its target.
mkdir -p "$2" "$4"
for f in $1; do [ -f "$f" ] && ln -sf "$f" "$2"; done
for f in $3; do [ -f "$f" ] && ln -sf "$f" "$4"; done
rm -f $5
if [ -f "$6" ]; then
    mkdir -p "$7" && tar -xzf "$6" -C "$7"
fi
