# Prints this host's free memory in MB and its CPU cores, read by GetResourceUtil.initCpuAndMem.
mem=$(awk '/^MemAvailable:/ { a = $2 } /^MemFree:/ { f = $2 } END { print int((a ? a : f) / 1024) }' /proc/meminfo 2>/dev/null)
cpu=$(nproc 2>/dev/null || getconf _NPROCESSORS_ONLN)
echo "memory-free: ${mem:-0}"
echo "cpu-core-num: ${cpu:-1}"
