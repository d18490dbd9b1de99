# Stops a DataX task (StopTaskHandler.doStopTask): SIGKILLs the process whose command line holds the
# token -Ddatax.process.name=<$1> exactly; exits 0 only when such a process was found and killed.
[ -n "$1" ] || { echo "usage: stopTask.sh <process name>" >&2; exit 2; }
pids=$(ps -ww -eo pid=,args= | awk -v t="-Ddatax.process.name=$1" '{ for (i = 2; i <= NF; i++) if ($i == t) { print $1; break } }')
[ -n "$pids" ] || { echo "no process with -Ddatax.process.name=$1" >&2; exit 1; }
echo "kill -9 $pids"
kill -9 $pids
